// Stands in for android.support.v8.renderscript.Allocation of the RenderScript support library,
// which no registry serves. An allocation keeps the bitmap it was made from; copyTo copies that
// bitmap's pixels into the destination.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation extends BaseObj {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Ignores rs, mips and usage, which the library uses to build a device allocation.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        return new Allocation(b);
    }

    public void copyTo(Bitmap b) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        b.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
