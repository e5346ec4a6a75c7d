/*
 * Draws a translucent pad and a red knob and turns touches into direction callbacks. onTouchEvent
 * passes the finger's offset from the centre to move. move places the knob and compares the new
 * direction with the stored one. The knob position and the direction field are shared by touch
 * handling and onDraw. onSizeChanged recentres the knob whenever the view is resized.
 */
package cn.prisator.baby.view.rocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick: a pad with a knob that follows the finger. Moving the finger away from the centre
 * reports the direction it points to, once each time it changes; lifting the finger reports stop
 * and brings the knob back.
 */
public class RockerView extends View {
    private static final int NONE = 0, UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onDirTouchListener dirListener;
    private float knobX, knobY;
    private int direction = NONE;

    public interface onDirTouchListener {
        void up();

        void down();

        void left();

        void right();

        void stop();
    }

    public RockerView(Context context) {
        super(context);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirListener(onDirTouchListener dirListener) {
        this.dirListener = dirListener;
    }

    /**
     * Half the shorter side, so the pad fits in a non-square view.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0x33000000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
        paint.setColor(0xFFED655E);
        canvas.drawCircle(knobX, knobY, radius() / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN is handled like MOVE, so a first touch already moves the knob and may
                // report a direction; returning true keeps the rest of the gesture coming here.
                move(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = getWidth() / 2f;
                knobY = getHeight() / 2f;
                // Resetting to NONE lets the same direction fire again on the next touch.
                direction = NONE;
                invalidate();
                // stop is sent on every release, even if no direction was ever reported.
                if (dirListener != null) dirListener.stop();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * dx and dy are the finger's offset from the centre. Within a quarter of the radius no
     * direction is taken; beyond it the larger offset decides.
     */
    private void move(float dx, float dy) {
        float distance = (float) Math.hypot(dx, dy);
        float max = radius() * 2 / 3f;
        // The knob is clamped to two thirds of the radius. With radius 90, max is 60; a finger 120
        // px out gives scale 0.5, so the knob stops 60 px out on the same line.
        float scale = distance > max && distance > 0 ? max / distance : 1;
        knobX = getWidth() / 2f + dx * scale;
        knobY = getHeight() / 2f + dy * scale;
        invalidate();
        // With radius 90 the dead zone is 22.5 px. Inside it the knob still moves but direction is
        // kept, so returning to the centre reports nothing.
        if (distance < radius() / 4f) {
            return;
        }
        // Ties go to the vertical axis: dx 30, dy -30 gives UP, since y grows downward.
        int dir = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP);
        // Without a listener the direction is not stored either, so a listener set mid-gesture
        // still gets the current direction.
        if (dir == direction || dirListener == null) {
            return;
        }
        direction = dir;
        switch (dir) {
            case UP:
                dirListener.up();
                break;
            case DOWN:
                dirListener.down();
                break;
            case LEFT:
                dirListener.left();
                break;
            default:
                dirListener.right();
                break;
        }
    }
}
