/*
 * Copies a bitmap's pixels into a flat int array for code that works on raw pixels.
 */
package com.pelribex.androidjhlabs.filter.util;

import android.graphics.Bitmap;

public class AndroidUtils {

    /**
     * The bitmap's ARGB pixels, row by row, in a new array of width * height ints.
     */
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // A stride equal to the width packs the rows with no gaps, so pixel (x, y) is at index y *
        // w + x.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
