/*
 * Tracks a pinch made with the first two pointers: the second finger going down starts a gesture
 * if the listener agrees, each move refreshes the focus and span and asks the listener, and any
 * finger lifting ends it. The listener decides through onScale's return value whether the scale
 * factor is measured from the previous event or from an earlier one.
 */
package com.miriren.labs.photo.cartoonsketch.move;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector. It reports the focus (midpoint of the first two pointers), the
 * span vector between them and the scale factor since the previous accepted event.
 */
public class MultiTouchGestureDetector {

    /**
     * onScaleBegin starts the gesture when it returns true. When onScale returns true the current
     * event becomes the reference for the next scale factor; when it returns false the reference
     * stays where it was.
     */
    public static class SimpleGestureListener {
        /**
         * By default every two-finger touch starts a gesture.
         */
        public boolean onScaleBegin(View view, MultiTouchGestureDetector detector) {
            return true;
        }

        public boolean onScale(View view, MultiTouchGestureDetector detector) {
            // Returning false by default keeps the reference at the gesture's start, so
            // getScaleFactor then gives the total scale since the gesture began rather than the
            // step since the last event.
            return false;
        }
    }

    private final SimpleGestureListener listener;
    /**
     * True from an accepted second-finger down until the first pointer goes up or the touch is
     * cancelled.
     */
    private boolean inProgress;
    private float focusX;
    private float focusY;
    /**
     * prevSpan is the reference for getScaleFactor, and currSpan the span of the latest event
     * read.
     */
    private final Vector2D prevSpan = new Vector2D();
    private final Vector2D currSpan = new Vector2D();

    public MultiTouchGestureDetector(SimpleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger starts a gesture; a third finger going down during
                // one changes nothing.
                if (!inProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    // The reference starts equal to the current span, so the first scale factor is
                    // 1.
                    prevSpan.set(currSpan);
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    if (listener.onScale(view, this))
                        prevSpan.set(currSpan);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture even if two remain down; a new one needs
                // another ACTION_POINTER_DOWN.
                inProgress = false;
                break;
        }
        // Every event is reported as consumed, whether or not a gesture is running.
        return true;
    }

    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        // The span points from pointer index 0 to pointer index 1, so its direction follows the
        // fingers' order, not only their distance apart.
        currSpan.set(x1 - x0, y1 - y0);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        // Returns the live field, which the next readPointers overwrites.
        return currSpan;
    }

    /**
     * Ratio of the current finger distance to the reference distance.
     */
    public float getScaleFactor() {
        float prev = prevSpan.length();
        // For example, a reference length of 100 and a current length of 150 give 1.5; a zero
        // reference, with both fingers on one point, gives 1 instead of a division by zero.
        return prev > 0 ? currSpan.length() / prev : 1;
    }
}
