package com.isseiaoki.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * Drives a 0-to-1 float through a ValueAnimator and forwards its start, per-frame and end events
 * to one AnimationListener.
 */
@TargetApi(14) public class InterpolatedAnimator
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, AnimationController
{
    private ValueAnimator animator;
    /**
     * The no-op default means the callbacks never need a null check, even if no listener is ever
     * set.
     */
    private AnimationListener callback = new AnimationListener() {
        @Override
        public void onStart()
        {
            // do nothing
        }

        @Override
        public void onUpdate(float fraction)
        {
            // do nothing
        }

        @Override
        public void onEnd()
        {
            // do nothing
        }
    };

    public InterpolatedAnimator(Interpolator interpolator)
    {
        // Animates 0 to 1, so the value passed to onUpdate can be used directly as a progress
        // fraction.
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    /**
     * Begins an animation with a given duration. If the duration is
     * negative, we use a default duration of 150ms
     */
    @Override
    public void start(long duration)
    {
        // Zero is accepted as a valid duration; only negative values fall back to the default.
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(150L);
        }
        animator.start();
    }

    /**
     * Immediately stops any animation in progress.
     */
    @Override
    public void cancel()
    {
        animator.cancel();
    }

    /**
     * Attach callbacks to listen for any updates, start and end events.
     */
    @Override
    public void setListener(AnimationListener listener)
    {
        // Passing null keeps the current listener instead of clearing it.
        if (listener != null) {
            this.callback = listener;
        }
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        callback.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        callback.onEnd();
    }

    /**
     * Cancelling is reported to the listener as an end, so it sees onEnd whether the animation
     * finishes or is stopped.
     */
    @Override
    public void onAnimationCancel(Animator animator)
    {
        callback.onEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
        // do nothing
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // This is the interpolated fraction, so it already reflects the interpolator given to the
        // constructor.
        float fraction = animation.getAnimatedFraction();
        callback.onUpdate(fraction);
    }
}
