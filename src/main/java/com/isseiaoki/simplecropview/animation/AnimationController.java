/*
 * start runs an animation for the given duration, cancel stops it, and setListener chooses which
 * listener receives its progress.
 */
package com.isseiaoki.simplecropview.animation;

/**
 * Runs an animation and reports it to one AnimationListener.
 */
public interface AnimationController {
    void start(long duration);

    void cancel();

    void setListener(AnimationListener listener);
}
