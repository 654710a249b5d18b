/*
 * Maps the image through one Matrix that holds only scale and translation: resetZoom fits the
 * image, pinches scale the matrix about the focus within fixed limits, and one-finger drags
 * translate it. After each change keepInView shifts the matrix so the image fills or centres on
 * each axis before it is applied.
 */
package com.miriren.labs.photo.cartoonsketch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image whole and lets the user zoom it by pinching (up to MAX_ZOOM
 * times) and pan it by dragging. The image never gets smaller than its fitted size and is kept
 * centred along any side where it is smaller than the view.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    /**
     * Because only scale and translation are ever applied, MSCALE_X alone is the current zoom.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Scale of the fitted image; zoom limits are measured relative to it.
     */
    private float fitScale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // The zoom is clamped to between fitScale and MAX_ZOOM * fitScale. For example,
                // fitScale 0.5, current 2.4 and factor 1.2 give 2.88, capped to 2.5, so the matrix
                // is scaled by 2.5 / 2.4.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    /**
     * Shows the whole image centred in the view again.
     */
    public void resetZoom() {
        Drawable drawable = getDrawable();
        // Before the first layout the width is 0; onSizeChanged calls this again once the size is
        // known.
        if (drawable == null || getWidth() == 0)
            return;
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER scales the image to fit the view whole, keeping its aspect, and centres it.
        matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fitScale = currentScale();
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return false;
        // The scale detector goes first so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, dragging continues with one that stays down.
                int stay = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && index == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning while a pinch is running, but lastX and lastY are still updated so
                // the drag resumes without a jump.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image bounds are taken in view pixels to work out how far to shift.
        matrix.mapRect(rect);
        // Shifts run in view pixels after the zoom, so the correction is applied last.
        matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size)
            return (size - end - start) / 2;
        // A larger image may not leave a gap: a left edge inside the view is pulled to 0, and a
        // right edge short of the view edge is pushed out to it.
        if (start > 0)
            return -start;
        return end < size ? size - end : 0;
    }
}
