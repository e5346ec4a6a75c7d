/*
 * A vertical, centred tab with an image above a label, inflated from the tab layout. Both can come
 * from the Common styleable in XML or be set later with setImage and setText.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prisator.baby.R;

public class TabView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public TabView(Context context) {
        super(context);
        init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttributes(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.tab, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // The children are looked up in init, so setImage and setText work for either constructor.
        findViews();
    }

    private void findViews() {
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.tv);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Index 0 must be the image attribute and index 1 the text. A missing attribute yields
        // null, which empties that child.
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

    public void setImage(int res) {
        imageView.setImageResource(res);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
