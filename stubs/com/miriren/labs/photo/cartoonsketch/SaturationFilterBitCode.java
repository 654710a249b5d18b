// Stands in for the SaturationFilterBitCode holder that the RenderScript toolchain generates from the
// "saturationmodifyfilter" script. The stand-in RenderScript runs no bitcode, so the holder carries none.
package com.miriren.labs.photo.cartoonsketch;

public class SaturationFilterBitCode {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
