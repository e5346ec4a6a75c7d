/*
 * Draws a barcode scanner overlay on the zxing ViewfinderView, with a mask outside the framing
 * rectangle and one of two states inside it. While resultBitmap is null, it pulses a centred laser
 * line, plots candidate points and schedules its own repaint every 80 ms. Once resultBitmap is
 * set, it draws that bitmap faded into the frame, plus a scan-line image that a looping
 * ValueAnimator sweeps down the frame. The animator starts from onDraw and is cancelled on detach.
 */
package cn.prisator.baby.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import cn.prisator.baby.R;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

public class MyViewfinderView extends ViewfinderView {
    /**
     * Runs from 0 to 1 over three seconds and repeats without end. Each update moves scanLineY and
     * repaints.
     */
    private ValueAnimator animator;
    /**
     * Top edge of the scan-line image in view pixels. 0 means it has not been positioned yet.
     */
    private float scanLineY;
    private Bitmap scanLineBitmap;

    public MyViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
        scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_line);
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float current = (float) animator.getAnimatedValue();
                // The line travels from the frame top to where its bottom meets the frame bottom.
                // With top 200, height 600 and a 20px image, a value of 0.5 gives 200 + 580 × 0.5
                // = 490.
                scanLineY = framingRect.top + (framingRect.height() - scanLineBitmap.getHeight()) * current;
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until both rectangles exist.
        refreshSizes();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;
        Rect previewFrame = previewFramingRect;

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four rectangles cover the areas above, left of, right of and below the frame. The +1
        // offsets keep the frame's right and bottom edge pixels unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle, then the moving scan line
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            // Before the first animator update, the line sits at the frame top.
            if (scanLineY == 0) {
                scanLineY = framingRect.top;
            }
            canvas.drawBitmap(scanLineBitmap, framingRect.left + (framingRect.width() - scanLineBitmap.getWidth()) / 2f, scanLineY, paint);
            // The animator is started only from this branch, so the sweep begins only after a
            // result bitmap exists.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {

            // Draw a "laser scanner" line through the middle to show decoding is active
            paint.setColor(laserColor);
            paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
            // Steps through SCANNER_ALPHA on each draw and wraps back to the start, so the laser
            // line pulses.
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

            // Points are in preview-frame coordinates. With a 600px frame over a 300px preview,
            // scaleX is 2 and a point at x 50 is drawn at frame.left + 100.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();

            int frameLeft = frame.left;
            int frameTop = frame.top;
            if (!lastPossibleResultPoints.isEmpty()) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : lastPossibleResultPoints) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
                }
                // Older points are drawn small and faint once, then dropped.
                lastPossibleResultPoints.clear();
            }
            if (!possibleResultPoints.isEmpty()) {
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
                }

                // Swap the two lists so we don't allocate more lists
                List<ResultPoint> temp = possibleResultPoints;
                possibleResultPoints = lastPossibleResultPoints;
                lastPossibleResultPoints = temp;
                possibleResultPoints.clear();
            }
            // Request another update after a short delay, but only repaint the area around the frame,
            // not the entire viewfinder mask.
            postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it no longer invalidates a detached view.
        animator.cancel();
    }
}
