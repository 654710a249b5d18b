/*
 * Applies a per-pixel function to packed int pixels row by row: filter records the size, copies
 * each row of src into a one-row buffer, passes every pixel through filterPixel with its
 * coordinates and writes the results into a new array.
 */
package com.pelribex.androidjhlabs.filter;

/**
 * Proccess an int[] pixels with this filter.
 */
public abstract class ImageFilter
{
    protected boolean tabulated = false;
    private int width;
    private int height;

    public int[] filter(int[] src, int width, int height)
    {
        this.width = width;
        this.height = height;
        setSize(this.width, this.height);

        // src must hold at least width*height pixels; a zero width or height gives back an empty
        // array.
        int[] inPixels = new int[this.width];
        int[] outPixels = new int[this.width * this.height];

        for (int y = 0; y < this.height; y++) {
            int index = 0;
            for (int row = y * this.width; row < y * this.width + this.width; row++) {
                inPixels[index++] = src[row];
            }
            for (int x = 0; x < this.width; x++) {
                inPixels[x] = filterPixel(x, y, inPixels[x]);
            }
            int index2 = 0;
            for (int row = y * this.width; row < y * this.width + this.width; row++) {
                outPixels[row] = inPixels[index2++];
            }
        }
        return outPixels;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public abstract int filterPixel(int x, int y, int rgb);
}
