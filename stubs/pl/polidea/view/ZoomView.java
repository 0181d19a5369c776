package pl.polidea.view;

/*
 * Stand-in for the third-party pl.polidea.view.ZoomView, which no package registry serves: a
 * FrameLayout whose content the user can pinch-zoom (1x to 4x) and pan with a finger. Only the
 * members the app calls are here: the (Context) constructor and the inherited addView.
 */

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class ZoomView extends FrameLayout {
    private float zoom = 1f;
    private float panX, panY, lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public ZoomView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                clampPan();
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Two fingers always zoom; one finger pans only once the content is zoomed in. A gesture
        // the frame takes stays its own, so the page's ScrollView cannot take it over mid-drag.
        boolean mine = ev.getPointerCount() > 1 || zoom > 1f;
        if (mine) getParent().requestDisallowInterceptTouchEvent(true);
        return mine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    panX += ev.getX() - lastX;
                    panY += ev.getY() - lastY;
                    clampPan();
                    invalidate();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }
        return true;
    }

    private void clampPan() {
        panX = Math.min(0f, Math.max(getWidth() * (1f - zoom), panX));
        panY = Math.min(0f, Math.max(getHeight() * (1f - zoom), panY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(panX, panY);
        canvas.scale(zoom, zoom);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
