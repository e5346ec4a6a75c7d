/*
 * Shows one Role as its name, with the role's image above it, inflated from the role layout on the
 * role_bg background. In XML, the role comes from a string attribute.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prisator.baby.R;
import cn.prisator.baby.model.Role;

public class RoleView extends LinearLayout {
    private TextView tv;
    private Role role;

    public RoleView(Context context) {
        super(context);
        init();
    }

    public RoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Only the XML constructor sets a role. For a view built from code, getRole stays null
        // until setRole is called.
        applyAttribute(attrs);
    }

    private void init() {
        setBackgroundResource(R.drawable.role_bg);
        inflate(getContext(), R.layout.role, this);
        findViews();
    }

    private void findViews() {
        tv = findViewById(R.id.tv);
    }

    private void applyAttribute(AttributeSet attrs) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RoleView, 0, 0);
        try {
            String role = array.getString(0);
            // Index 0 of the RoleView styleable holds the role name, which Role.fromName turns
            // into a Role.
            setRole(Role.fromName(role));
        } finally {
            array.recycle();
        }
    }

    public Role getRole() {
        return role;
    }

    /**
     * role is dereferenced for its name and resId, so it must not be null.
     */
    public void setRole(Role role) {
        this.role = role;
        initTextView();
    }

    private void initTextView() {
        tv.setText(role.name);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, role.resId, 0, 0);
    }
}
