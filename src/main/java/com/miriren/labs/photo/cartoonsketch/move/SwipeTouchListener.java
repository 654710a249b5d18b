/*
 * Maps a horizontal fling to page changes: a GestureDetector made on the first touch feeds
 * onFling, which compares the start and end points of the fling.
 */
package com.miriren.labs.photo.cartoonsketch.move;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeNext on a fling to the left and onSwipePrevious on a fling to the right. Other
 * touches are left to the view (the listener returns false for them).
 */
public abstract class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private GestureDetector detector;

    public abstract boolean onSwipePrevious();

    public abstract boolean onSwipeNext();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (detector == null)
            detector = new GestureDetector(view.getContext(), this);
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The detector can report a fling without its down event, and then there is no start point
        // to compare.
        if (e1 == null)
            return false;
        float dx = e2.getX() - e1.getX();
        // The fling counts only when it is more horizontal than vertical; dx = -120 with dy = 40
        // calls onSwipeNext. Speed and distance are not checked.
        if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()))
            return false;
        return dx < 0 ? onSwipeNext() : onSwipePrevious();
    }
}
