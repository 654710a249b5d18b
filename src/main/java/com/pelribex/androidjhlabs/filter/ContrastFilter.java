/*
 * Adjusts contrast around mid-grey through the lookup table; either setter clears tablesBuilt so
 * the next filter call rebuilds it.
 */
package com.pelribex.androidjhlabs.filter;

public class ContrastFilter extends LookupFilter
{
    private float gain = 1;
    private float contrast = 1;

    @Override
    protected float transfer(float v)
    {
        // With gain 1 and contrast 2, v 0.25 maps to (0.25-0.5)*2+0.5 = 0 and 0.75 maps to 1.
        return (gain * v - 0.5f) * contrast + 0.5f;
    }

    public void setGain(float gain)
    {
        this.gain = gain;
        tablesBuilt = false;
    }

    public void setContrast(float contrast)
    {
        this.contrast = contrast;
        tablesBuilt = false;
    }

    @Override
    public String toString()
    {
        return "Colors/Contrast...";
    }
}
