/*
 * Stand-in for the cloud real-time video SDK's video view: a plain view that a stream is shown in.
 */
package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

public class RongRTCVideoView extends View {
    private OnSizeChangedListener onSizeChangedListener;

    public interface OnSizeChangedListener {
        void onChanged(Size size);
    }

    public RongRTCVideoView(Context context) {
        super(context);
    }

    public RongRTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) onSizeChangedListener.onChanged(new Size(w, h));
    }
}
