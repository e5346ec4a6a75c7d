/*
 * Inflates the bind_device layout into a vertical, horizontally centred column and forwards taps
 * on its bind_tv child to an optional Listener.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.prisator.baby.R;

public class BindDeviceView extends LinearLayout {
    private Listener listener;

    public BindDeviceView(Context context) {
        super(context);
        init();
    }

    public BindDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.bind_device, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Taps before setListener, or after it is given null, are dropped. The listener is read at
        // click time, so it can be set or replaced after construction.
        findViewById(R.id.bind_tv).setOnClickListener(view -> {
            if (listener != null) listener.onBindClick();
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onBindClick();
    }
}
