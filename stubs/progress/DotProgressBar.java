// Stands in for an outside dots progress widget (progress.DotProgressBar) that the ad dialog layout
// native_dialog_dp shows while waiting; no registry serves it. A row of dots, lit one after another.
package progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {

    private static final int DOTS = 5;
    private static final long STEP_MS = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int litDot;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            litDot = (litDot + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(step, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / DOTS;
        float radius = Math.min(cell, getHeight()) / 4;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == litDot ? 0xFF2196F3 : 0x552196F3);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}
