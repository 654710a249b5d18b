/*
 * Maps each colour channel through a 256-entry table built from transfer, leaving alpha as it is.
 * filter builds the tables on first use or after tablesBuilt is cleared, so a subclass only
 * overrides transfer and clears the flag when a parameter changes.
 */
package com.pelribex.androidjhlabs.filter;

import com.pelribex.androidjhlabs.filter.util.PixelUtils;

public abstract class LookupFilter extends ImageFilter
{
    protected int[] redTable;
    protected int[] greenTable;
    protected int[] blueTable;
    protected boolean tablesBuilt = false;

    public LookupFilter()
    {
        tabulated = true;
    }

    protected float transfer(float v)
    {
        return 0;
    }

    @Override
    public int filterPixel(int x, int y, int rgb)
    {

        // Each channel byte indexes its table, so filterPixel needs the tables built first, which
        // filter ensures before any pixel is processed.
        rgb = (rgb & 0xff000000)
                | (redTable[(rgb >> 16) & 0xff] << 16)
                | (greenTable[(rgb >> 8) & 0xff] << 8)
                | (blueTable[(rgb) & 0xff]);

        return rgb;
    }

    @Override
    public int[] filter(int[] src, int width, int height)
    {
        if (!tablesBuilt) {
            buildTables();
        }
        return super.filter(src, width, height);
    }

    protected void buildTables()
    {
        tablesBuilt = true;
        int[] table = createTable();
        redTable = table;
        greenTable = table;
        blueTable = table;
    }

    protected int[] createTable()
    {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Samples transfer at i/255, multiplies the result by 255 and truncates it before
            // clamping.
            int v = (int) (255 * transfer(i / 255.0f));
            v = PixelUtils.clamp(v);
            table[i] = v;
        }
        return table;
    }
}
