/*
 * A white, vertically centred row with 12dp side padding that inflates menu_item and fills its
 * image and text from XML attributes.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prisator.baby.R;
import cn.prisator.baby.util.Util;

public class MenuItemView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public MenuItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Only this constructor looks up the image and text children and applies attributes. When the
     * view is built from code alone, imageView and textView stay unset.
     */
    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        findViews();
        applyAttributes(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.menu_item, this);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dp2px(12, getContext());
        setPadding(padding, 0, padding, 0);
    }

    private void findViews() {
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.tv);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Reads the Common styleable by index, with 0 as the drawable and 1 as the text, so these
        // positions must match the styleable's attribute order. A missing attribute gives null.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Common, 0, 0);
        try {
            Drawable image = a.getDrawable(0);
            String text = a.getString(1);
            imageView.setImageDrawable(image);
            textView.setText(text);
        } finally {
            a.recycle();
        }
    }
}
