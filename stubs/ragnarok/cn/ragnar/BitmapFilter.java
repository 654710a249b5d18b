// Stands in for the "ragnarok" bitmap-filter library (ragnarok.cn.ragnar), which no registry
// serves. Only the styles the app calls: 1 gray, 5 neon (optional r, g, b; red by default),
// 9 blocks, 10 sepia, 13 lomo, 14 HD. Any other style returns a plain copy.
package ragnarok.cn.ragnar;

import android.graphics.Bitmap;

public class BitmapFilter {

    public static Bitmap changeStyle(Bitmap src, int style, int... values) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int block = Math.max(2, Math.min(w, h) / 30);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                int l = luma(p);
                switch (style) {
                    case 1:
                        r = g = b = l;
                        break;
                    case 5: {
                        // Edges glow in the neon colour on black.
                        int e = Math.abs(luma(at(in, w, h, x + 1, y)) - luma(at(in, w, h, x - 1, y)))
                                + Math.abs(luma(at(in, w, h, x, y + 1)) - luma(at(in, w, h, x, y - 1)));
                        e = Math.min(255, e * 3);
                        r = (values.length == 3 ? values[0] : 255) * e / 255;
                        g = (values.length == 3 ? values[1] : 0) * e / 255;
                        b = (values.length == 3 ? values[2] : 0) * e / 255;
                        break;
                    }
                    case 9: {
                        // Each block takes the colour at its centre.
                        int q = at(in, w, h, x / block * block + block / 2, y / block * block + block / 2);
                        r = (q >> 16) & 0xff;
                        g = (q >> 8) & 0xff;
                        b = q & 0xff;
                        break;
                    }
                    case 10: {
                        int r0 = r, g0 = g;
                        r = (393 * r0 + 769 * g0 + 189 * b) / 1000;
                        g = (349 * r0 + 686 * g0 + 168 * b) / 1000;
                        b = (272 * r0 + 534 * g0 + 131 * b) / 1000;
                        break;
                    }
                    case 13: {
                        // Stronger contrast, warm tint and dark corners.
                        float dx = (x - w / 2f) / (w / 2f), dy = (y - h / 2f) / (h / 2f);
                        float v = 1 - 0.35f * (dx * dx + dy * dy);
                        r = (int) (((r - 128) * 1.3f + 138) * v);
                        g = (int) (((g - 128) * 1.3f + 128) * v);
                        b = (int) (((b - 128) * 1.3f + 110) * v);
                        break;
                    }
                    case 14: {
                        // Sharpen: add half the difference to the four neighbours.
                        int n1 = at(in, w, h, x - 1, y), n2 = at(in, w, h, x + 1, y);
                        int n3 = at(in, w, h, x, y - 1), n4 = at(in, w, h, x, y + 1);
                        r += (4 * r - sum(n1, n2, n3, n4, 16)) / 2;
                        g += (4 * g - sum(n1, n2, n3, n4, 8)) / 2;
                        b += (4 * b - sum(n1, n2, n3, n4, 0)) / 2;
                        break;
                    }
                }
                out[y * w + x] = (p & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int at(int[] in, int w, int h, int x, int y) {
        return in[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static int luma(int p) {
        return (((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8;
    }

    private static int sum(int a, int b, int c, int d, int shift) {
        return ((a >> shift) & 0xff) + ((b >> shift) & 0xff) + ((c >> shift) & 0xff) + ((d >> shift) & 0xff);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
