/*
 * Shows one device as a tile on a rounded background, holding one centred TextView whose top icon
 * and text come from the User given to setUser.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.prisator.baby.R;
import cn.prisator.baby.model.User;

public class DeviceView extends FrameLayout {
    private TextView tv;
    private User user;

    public DeviceView(Context context) {
        super(context);
        init();
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.rect_ed655e_10dp);
        initTextView();
        addView(tv);
    }

    private void initTextView() {
        tv = new TextView(getContext());
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(16f);
        tv.setGravity(Gravity.CENTER);
        // This is the top icon until setUser swaps in the boy or girl head image.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.logo_img_sel, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        tv.setLayoutParams(params);
    }

    /**
     * Keeps the user for getUser and shows its nickname. A role equal to "boy" picks the boy icon,
     * and every other role string picks the girl icon. Both the user and its role are
     * dereferenced, so neither may be null.
     */
    public void setUser(User user) {
        this.user = user;
        tv.setText(user.getNickName());
        if (user.getRole().equals("boy"))
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.head_shebei_boy, 0, 0);
        else
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.head_shebei_girl, 0, 0);
    }

    public User getUser() {
        return user;
    }
}
