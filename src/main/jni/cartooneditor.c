/*
 * libcartooneditor: the effects behind NativeClass. Each effect turns width x height packed ARGB
 * pixels into the same number of output pixels, keeping alpha. Sizes that depend on the image
 * (blur radius, oil window) grow with its shorter side, so thumbnails and full pictures look alike.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define RED(p) (((p) >> 16) & 0xff)
#define GREEN(p) (((p) >> 8) & 0xff)
#define BLUE(p) ((p) & 0xff)

/* Grey copy of the texture from SetTexture; NULL until one is set. */
static int *tex, tex_w, tex_h;

static int clamp255(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

static int clampi(int i, int len) { return i < 0 ? 0 : i >= len ? len - 1 : i; }

static int luma(int p) { return (RED(p) * 77 + GREEN(p) * 150 + BLUE(p) * 29) >> 8; }

static int argb(int p, int r, int g, int b)
{
    return (p & 0xff000000) | clamp255(r) << 16 | clamp255(g) << 8 | clamp255(b);
}

/* v per 1/div of the shorter side, at least 1. */
static int scaled(int v, int w, int h, int div)
{
    int r = v * (w < h ? w : h) / div;
    return r < 1 ? 1 : r;
}

/* Texture grey at (x, y), tiled; white (no shading) when no texture is set. */
static int tex_at(int x, int y) { return tex ? tex[(y % tex_h) * tex_w + x % tex_w] : 255; }

/* Darkens v through the texture, the more the darker the photo's tone, by amount percent. */
static int shade(int v, int tone, int x, int y, int amount)
{
    return clamp255(v - (255 - tex_at(x, y)) * (255 - tone) / 255 * amount / 100);
}

/* Blurs a w x h channel in place: two rounds of a radius r box blur over rows then columns,
 * edges clamped, which comes close to a Gaussian. */
static void blur(int *c, int w, int h, int r)
{
    int *line = malloc((w > h ? w : h) * sizeof(int));
    for (int pass = 0; pass < 4; pass++) {
        int cols = pass & 1, len = cols ? h : w, count = cols ? w : h;
        int step = cols ? w : 1, start = cols ? 1 : w;
        for (int k = 0; k < count; k++) {
            int *p = c + k * start, sum = 0;
            for (int i = -r; i <= r; i++)
                sum += p[clampi(i, len) * step];
            for (int i = 0; i < len; i++) {
                line[i] = sum / (2 * r + 1);
                sum += p[clampi(i + r + 1, len) * step] - p[clampi(i - r, len) * step];
            }
            for (int i = 0; i < len; i++)
                p[i * step] = line[i];
        }
    }
    free(line);
}

/* Sobel gradient strength of a grey channel at (x, y), 0..255. */
static int edge_at(const int *g, int w, int h, int x, int y)
{
    int x0 = clampi(x - 1, w), x1 = clampi(x + 1, w);
    const int *up = g + clampi(y - 1, h) * w, *mid = g + y * w, *down = g + clampi(y + 1, h) * w;
    int gx = up[x1] + 2 * mid[x1] + down[x1] - up[x0] - 2 * mid[x0] - down[x0];
    int gy = down[x0] + 2 * down[x] + down[x1] - up[x0] - 2 * up[x] - up[x1];
    return clamp255((abs(gx) + abs(gy)) / 4);
}

/* Grey of every pixel, blurred with radius r (no blur when r is 0). Caller frees. */
static int *gray_of(const int *in, int w, int h, int r)
{
    int *g = malloc(w * h * sizeof(int));
    for (int i = 0; i < w * h; i++)
        g[i] = luma(in[i]);
    if (r > 0)
        blur(g, w, h, r);
    return g;
}

/* Pencil strokes: colour dodge of the grey image with its inverted blur (radius r). Flat areas
 * turn white, edges dark. Caller frees. */
static int *dodge_sketch(const int *in, int w, int h, int r)
{
    int *g = gray_of(in, w, h, 0), *b = gray_of(in, w, h, r);
    for (int i = 0; i < w * h; i++) {
        int s = clamp255(g[i] * 255 / (b[i] + 1));
        g[i] = s * s / 255;
    }
    free(b);
    return g;
}

/* Smoothed colours cut to a few levels, dark lines where the smoothed grey changes fast.
 * edge: threshold of the lines (0..255); flat: percent of flattening (more, fewer levels). */
static void cartoon(const int *in, int *out, int w, int h, int edge, int flat, int grey)
{
    int n = w * h, r = scaled(1, w, h, 200), levels = 2 + (100 - flat) / 4;
    int *c[3], *g = malloc(n * sizeof(int));
    for (int k = 0; k < 3; k++) {
        c[k] = malloc(n * sizeof(int));
        for (int i = 0; i < n; i++)
            c[k][i] = (in[i] >> (16 - 8 * k)) & 0xff;
        blur(c[k], w, h, r);
    }
    for (int i = 0; i < n; i++)
        g[i] = (c[0][i] * 77 + c[1][i] * 150 + c[2][i] * 29) >> 8;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int i = y * w + x, v[3];
            int dark = clamp255((edge_at(g, w, h, x, y) - edge) * 8);
            for (int k = 0; k < 3; k++) {
                int s = grey ? g[i] : c[k][i];
                s = (s * (levels - 1) + 127) / 255 * 255 / (levels - 1);
                v[k] = s * (255 - dark) / 255;
            }
            out[i] = argb(in[i], v[0], v[1], v[2]);
        }
    for (int k = 0; k < 3; k++)
        free(c[k]);
    free(g);
}

static void super_cartoon(const int *in, int *out, int w, int h, int edge, int flat)
{
    cartoon(in, out, w, h, edge, flat, 0);
}

static void super_gray_cartoon(const int *in, int *out, int w, int h, int edge, int flat)
{
    cartoon(in, out, w, h, edge, flat, 1);
}

/* Dodge sketch with stroke width from radius, shaded through the texture by shading percent. */
static void pencil_sketch(const int *in, int *out, int w, int h, int radius, int shading)
{
    int *s = dodge_sketch(in, w, h, scaled(radius, w, h, 2000));
    int *tone = gray_of(in, w, h, scaled(1, w, h, 100));
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int i = y * w + x, v = shade(s[i], tone[i], x, y, shading);
            out[i] = argb(in[i], v, v, v);
        }
    free(s);
    free(tone);
}

/* Sobel outlines of the lightly blurred grey (blur from radius, darkness from strength) over a
 * soft copy of the tone, hatched through the texture. */
static void pencil_sketch2(const int *in, int *out, int w, int h, int radius, int strength)
{
    int *g = gray_of(in, w, h, scaled(radius, w, h, 6000));
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            int v = (255 - clamp255(edge_at(g, w, h, x, y) * strength / 20)) * (170 + g[i] / 3) / 255;
            v = shade(v, g[i], x, y, 60);
            out[i] = argb(in[i], v, v, v);
        }
    free(g);
}

/* The pencil sketch tinted by the photo: each channel follows the pixel's colour relative to its
 * grey, so the sketch keeps its lightness and takes the photo's hue. */
static void color_sketch(const int *in, int *out, int w, int h, int radius, int shading)
{
    pencil_sketch(in, out, w, h, radius, shading);
    for (int i = 0; i < w * h; i++) {
        int s = BLUE(out[i]), g = luma(in[i]) + 16;
        out[i] = argb(in[i], s * (RED(in[i]) + 16) / g, s * (GREEN(in[i]) + 16) / g,
                      s * (BLUE(in[i]) + 16) / g);
    }
}

/* Adds (sign 1) or removes (sign -1) column x of the window around row y in the histogram:
 * per intensity bin, a count and the red, green and blue sums. */
static void oil_column(int *hist, const int *in, const int *bin, int w, int h, int x, int y,
                       int r, int sign)
{
    if (x < 0 || x >= w)
        return;
    for (int yy = y - r; yy <= y + r; yy++) {
        if (yy < 0 || yy >= h)
            continue;
        int i = yy * w + x, *e = hist + bin[i] * 4;
        e[0] += sign;
        e[1] += sign * RED(in[i]);
        e[2] += sign * GREEN(in[i]);
        e[3] += sign * BLUE(in[i]);
    }
}

/* Each pixel takes the mean colour of the most frequent intensity bin in its window. The window
 * grows with radius, levels is the bin count (levels / 4). */
static void oil_paint(const int *in, int *out, int w, int h, int radius, int levels)
{
    int r = scaled(radius, w, h, 3000), bins = levels / 4 < 2 ? 2 : levels / 4;
    int *bin = malloc(w * h * sizeof(int)), *hist = malloc(bins * 4 * sizeof(int));
    for (int i = 0; i < w * h; i++)
        bin[i] = luma(in[i]) * bins / 256;
    for (int y = 0; y < h; y++) {
        memset(hist, 0, bins * 4 * sizeof(int));
        for (int x = 0; x < r; x++)
            oil_column(hist, in, bin, w, h, x, y, r, 1);
        for (int x = 0; x < w; x++) {
            oil_column(hist, in, bin, w, h, x + r, y, r, 1);
            oil_column(hist, in, bin, w, h, x - r - 1, y, r, -1);
            int best = 0;
            for (int k = 1; k < bins; k++)
                if (hist[k * 4] > hist[best * 4])
                    best = k;
            int *e = hist + best * 4;
            out[y * w + x] = argb(in[y * w + x], e[1] / e[0], e[2] / e[0], e[3] / e[0]);
        }
    }
    free(bin);
    free(hist);
}

JNIEXPORT void JNICALL Java_com_miriren_labs_photo_cartoonsketch_NativeClass_SetTexture(
        JNIEnv *env, jclass cls, jint width, jint height, jintArray texture)
{
    jint *px = (*env)->GetIntArrayElements(env, texture, NULL);
    free(tex);
    tex = malloc(width * height * sizeof(int));
    tex_w = width;
    tex_h = height;
    for (int i = 0; i < width * height; i++)
        tex[i] = luma(px[i]);
    (*env)->ReleaseIntArrayElements(env, texture, px, JNI_ABORT);
}

typedef void effect(const int *in, int *out, int w, int h, int p1, int p2);

static void run(JNIEnv *env, jintArray input, jintArray output, int w, int h, int p1, int p2,
                effect *fx)
{
    jint *in = (*env)->GetIntArrayElements(env, input, NULL);
    jint *out = (*env)->GetIntArrayElements(env, output, NULL);
    fx(in, out, w, h, p1, p2);
    (*env)->ReleaseIntArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, output, out, 0);
}

#define EFFECT(name, fx) \
    JNIEXPORT void JNICALL Java_com_miriren_labs_photo_cartoonsketch_NativeClass_##name( \
            JNIEnv *env, jclass cls, jint w, jint h, jintArray in, jintArray out, jint p1, jint p2) \
    { run(env, in, out, w, h, p1, p2, fx); }

EFFECT(SuperCartoon, super_cartoon)
EFFECT(SuperGrayCartoon, super_gray_cartoon)
EFFECT(SuperPencilSketch, pencil_sketch)
EFFECT(SuperPencilSketch2, pencil_sketch2)
EFFECT(SuperColorSketch, color_sketch)
EFFECT(SuperOilPaint, oil_paint)
