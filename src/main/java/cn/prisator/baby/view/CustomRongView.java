/*
 * Shows a RongRTC video view with its drawing clipped to a rounded rectangle of 15-pixel corner
 * radius.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

public class CustomRongView extends RongRTCVideoView {
    public CustomRongView(Context context) {
        super(context);
    }

    public CustomRongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on each draw from the current size, so the clip follows resizing.
        Path path = new Path();
        RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
        // 设置圆角的半径为15像素
        float borderRadius = 15f;
        path.addRoundRect(rectF, borderRadius, borderRadius, Path.Direction.CCW);
        // Clipping before super.draw rounds everything the view and its children paint.
        canvas.clipPath(path);
        super.draw(canvas);
    }
}
