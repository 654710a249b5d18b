/*
 * PointF with a helper that measures the turn between two spans.
 */
package com.miriren.labs.photo.cartoonsketch.move;

import android.graphics.PointF;

/**
 * A 2D vector, used for the span between two fingers.
 */
public class Vector2D extends PointF {

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * Angle in degrees that turns vector1 onto vector2, positive clockwise on screen (y points
     * down). The result lies in (-360, 360).
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double a1 = Math.atan2(vector1.y, vector1.x);
        double a2 = Math.atan2(vector2.y, vector2.x);
        // For example, from (1, 0) to (0, 1) gives 90 - 0 = 90, a quarter turn clockwise on
        // screen.
        return (float) Math.toDegrees(a2 - a1);
    }
}
