/*
 * CropImageView uses onUpdate to redraw the blending frame and onEnd to settle it.
 */
package com.isseiaoki.simplecropview.animation;

/**
 * Receives the start, each frame (with the progress from 0 to 1) and the end of an animation.
 */
public interface AnimationListener {
    void onStart();

    void onUpdate(float fraction);

    void onEnd();
}
