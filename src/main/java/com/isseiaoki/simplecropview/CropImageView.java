/*
 * Keeps the crop frame in bitmap pixels and maps it to the view only while drawing and handling
 * touch: layoutImage recomputes the fit-centre scale and offsets each time, so view = offset +
 * scale * bitmap. A touch first picks a target with hitTest, and each move then either slides the
 * frame within the image or hands the finger to resizeFrame. A mode change refits the frame at
 * once, and the animator's listener sweeps animFraction from 0 to 1, which onDraw uses to blend
 * the old frame into the new one.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.animation.AnimationListener;
import com.isseiaoki.simplecropview.animation.InterpolatedAnimator;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging a corner handle, keeping the ratio of the crop mode. The frame
 * is kept in bitmap pixels, so getCroppedBitmap cuts exactly what the frame covers.
 */
public class CropImageView extends ImageView {

    public enum CropMode {FIT_IMAGE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16, FREE}

    /**
     * Passed to animator.start whenever setCropMode animates a refit.
     */
    private static final long ANIMATION_DURATION = 150;
    // Touch targets: corners 0 to 3 are left-top, right-top, left-bottom, right-bottom.
    private static final int NONE = -1;
    /**
     * Target for dragging the whole frame: set when the finger lands inside the frame but not on a
     * corner.
     */
    private static final int MOVE = 4;

    private Bitmap bitmap;
    private CropMode mode = CropMode.SQUARE;
    private final RectF frame = new RectF();
    // A mode change animates the drawn frame from animFrom to frame; frame itself changes at once.
    private final RectF animFrom = new RectF();
    /**
     * At 1 the frame is drawn exactly where it is; below 1, onDraw blends it with animFrom.
     */
    private float animFraction = 1f;
    private final InterpolatedAnimator animator = new InterpolatedAnimator(new DecelerateInterpolator());
    /**
     * The bitmap-to-view mapping, refreshed by layoutImage before every draw and touch, so a
     * resize of the view needs no extra handling.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    /**
     * The target of the current gesture, chosen on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private int touched = NONE;
    /**
     * Previous touch point in bitmap pixels; the move deltas are taken from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Turns dp sizes into pixels: stroke width, handle radius, touch reach and minimum frame size.
     */
    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        overlayPaint.setColor(0xBB000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFFFFF);
        guidePaint.setStrokeWidth(density);
        guidePaint.setColor(0xAAFFFFFF);
        handlePaint.setColor(0xFFFFFFFF);
        // onUpdate stores each progress value and redraws; onEnd forces 1 so the final frame is
        // drawn exactly at its target.
        animator.setListener(new AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float fraction) {
                animFraction = fraction;
                invalidate();
            }

            @Override
            public void onEnd() {
                animFraction = 1f;
                invalidate();
            }
        });
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public void setGuideColor(int color) {
        guidePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Stops any refit still running for the previous bitmap before the frame is replaced.
        animator.cancel();
        bitmap = bm;
        // fitFrame reads the bitmap's size; with a null bitmap the frame is left as it was, and
        // drawing and touch do nothing.
        if (bitmap != null)
            fitFrame();
        invalidate();
    }

    /**
     * Fits the largest frame of the mode's ratio into the image, animating the change.
     */
    public void setCropMode(CropMode cropMode) {
        // Without a bitmap only the mode is stored; the next setImageBitmap fits a frame for it.
        animator.cancel();
        mode = cropMode;
        if (bitmap == null)
            return;
        // The old frame is captured before fitFrame overwrites it, so the animation has a start
        // point.
        animFrom.set(frame);
        fitFrame();
        // Zero makes the next draw show the old frame, and the animator then moves it to the new
        // one.
        animFraction = 0f;
        animator.start(ANIMATION_DURATION);
        invalidate();
    }

    /**
     * The part of the bitmap inside the frame, in the bitmap's own pixels.
     */
    public Bitmap getCroppedBitmap() {
        Rect rect = new Rect();
        // Rounding keeps each edge inside 0..width and 0..height, because the frame itself never
        // leaves the bitmap, so createBitmap gets a valid region.
        frame.round(rect);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Width over height of the mode's frame; 0 for FREE, which keeps no ratio.
     */
    private float ratio() {
        switch (mode) {
            case FIT_IMAGE:
                // FIT_IMAGE takes the bitmap's own shape, so its largest frame is the whole image.
                return (float) bitmap.getWidth() / bitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3;
            case RATIO_3_4:
                return 3f / 4;
            case RATIO_16_9:
                return 16f / 9;
            case RATIO_9_16:
                return 9f / 16;
            default:
                return 0f;
        }
    }

    private void fitFrame() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // FREE has no ratio of its own, so its first frame uses the bitmap's shape and covers the
        // whole image.
        float r = mode == CropMode.FREE ? bw / bh : ratio();
        // Takes the widest frame whose height still fits. For example, a 400x300 bitmap in SQUARE
        // gives w = min(400, 300) = 300, and the frame is (50, 0, 350, 300); in RATIO_16_9 it
        // gives w = min(400, 533.3) = 400 and h = 225, so the frame is (0, 37.5, 400, 262.5).
        float w = Math.min(bw, bh * r), h = w / r;
        frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
    }

    private void layoutImage() {
        // Fit-centre mapping: for an 800x1000 view and a 400x300 bitmap, scale = min(2, 3.33) = 2,
        // offsetX = 0 and offsetY = (1000 - 600) / 2 = 200.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        layoutImage();
        canvas.save();
        // The bitmap is drawn in its own pixels under the same transform that maps the frame, so
        // the two stay aligned.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        float t = animFraction;
        // Each edge is blended from animFrom toward frame by t, then mapped to view pixels; at t =
        // 1 this is simply the frame.
        RectF f = new RectF(
                offsetX + scale * (animFrom.left + (frame.left - animFrom.left) * t),
                offsetY + scale * (animFrom.top + (frame.top - animFrom.top) * t),
                offsetX + scale * (animFrom.right + (frame.right - animFrom.right) * t),
                offsetY + scale * (animFrom.bottom + (frame.bottom - animFrom.bottom) * t));
        canvas.save();
        // Only the image area outside the frame is darkened; the frame's inside stays clear.
        canvas.clipOutRect(f);
        canvas.drawRect(offsetX, offsetY, getWidth() - offsetX, getHeight() - offsetY, overlayPaint);
        canvas.restore();
        canvas.drawRect(f, framePaint);
        for (int i = 1; i < 3; i++) {
            // Guide lines sit at one third and two thirds of the frame's width and height.
            float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
            canvas.drawLine(x, f.top, x, f.bottom, guidePaint);
            canvas.drawLine(f.left, y, f.right, y, guidePaint);
        }
        for (int corner = 0; corner < 4; corner++)
            canvas.drawCircle((corner & 1) == 0 ? f.left : f.right, corner < 2 ? f.top : f.bottom, 7 * density, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        layoutImage();
        // Touch points are turned into bitmap pixels so they can be compared with the frame
        // directly.
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animator.cancel();
                touched = hitTest(x, y);
                // Returning false for a touch outside the frame leaves the gesture to other views,
                // and its later events do not come here.
                if (touched == NONE)
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The step is clamped so the frame stays inside the bitmap; with left = 10, a drag
                // of -30 moves it only by -10.
                if (touched == MOVE)
                    frame.offset(Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX)),
                            Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY)));
                else if (touched != NONE)
                    resizeFrame(touched, x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = NONE;
                break;
        }
        // Updated on every event, including ACTION_DOWN, so the first move is measured from the
        // point where the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }

    private int hitTest(float x, float y) {
        // A reach of 24 dp, turned into bitmap pixels so the grab area keeps the same size on
        // screen at any zoom.
        float reach = 24 * density / scale;
        // Corners are tested before the interior, so a touch near a corner resizes instead of
        // moving; on a tiny frame the lowest-numbered corner in reach wins.
        for (int corner = 0; corner < 4; corner++) {
            float cx = (corner & 1) == 0 ? frame.left : frame.right, cy = corner < 2 ? frame.top : frame.bottom;
            if (Math.abs(x - cx) <= reach && Math.abs(y - cy) <= reach)
                return corner;
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    /**
     * Moves one corner to (x, y) with the opposite corner fixed, within the image, no smaller than
     * the handle reach and keeping the mode's ratio.
     */
    private void resizeFrame(int corner, float x, float y) {
        boolean left = (corner & 1) == 0, top = corner < 2;
        // The anchor is the corner opposite the touched one, and it stays put.
        float ax = left ? frame.right : frame.left, ay = top ? frame.bottom : frame.top;
        float min = 48 * density / scale;
        // abs keeps the moved corner on its own side of the anchor even if the finger crosses it.
        // The room limit is applied after the 48 dp minimum, so next to an image edge the frame
        // can end up smaller than that minimum.
        float w = Math.min(Math.max(Math.abs(x - ax), min), left ? ax : bitmap.getWidth() - ax);
        float h = Math.min(Math.max(Math.abs(y - ay), min), top ? ay : bitmap.getHeight() - ay);
        float r = ratio();
        if (r > 0) {
            // The side that is too long for the ratio is shortened. For example, with r = 1, an
            // anchor at (300, 300) and a left-top drag to (100, 150), w = 200 and h = 150, so w
            // becomes 150 and the frame is (150, 150, 300, 300).
            if (w / h > r)
                w = h * r;
            else
                h = w / r;
        }
        float l = left ? ax - w : ax, t = top ? ay - h : ay;
        frame.set(l, t, l + w, t + h);
    }
}
