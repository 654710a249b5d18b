/*
 * Channel helper for filters: clamp(300) gives 255 and clamp(-4) gives 0.
 */
package com.pelribex.androidjhlabs.filter.util;

public class PixelUtils
{
    /**
     * Limits a channel value to 0..255.
     */
    public static int clamp(int c)
    {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
