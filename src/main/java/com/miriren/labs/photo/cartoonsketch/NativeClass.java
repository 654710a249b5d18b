/*
 * Declares native image routines whose bodies live in a native library. Each one takes the image
 * width and height along with int arrays, and calling any of them before that library is loaded
 * throws UnsatisfiedLinkError.
 */
package com.miriren.labs.photo.cartoonsketch;

public class NativeClass {
    public static native void SetTexture(int width, int height, int[] texture);

    /**
     * Each of these filters reads input and writes into output, which the caller allocates.
     */
    public static native void SuperCartoon(int width, int height, int[] input,
                                           int[] output, int r, int s);

    public static native void SuperPencilSketch(int width, int height,
                                                int[] input, int[] output, int r, int s);

    public static native void SuperOilPaint(int width, int height,
                                            int[] input, int[] output, int r, int s);

    public static native void SuperGrayCartoon(int width, int height, int[] input,
                                               int[] output, int r, int s);

    public static native void SuperColorSketch(int width, int height, int[] input,
                                               int[] output, int r, int s);

    public static native void SuperPencilSketch2(int width, int height, int[] input, int[] output, int r, int s);


}
