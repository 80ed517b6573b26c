// Stand-in for the image-edit library's native PhotoProcessing: the twelve photo filters, done per pixel in
// Java, and rotation. No shared state, so calls may run on several threads at once.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PhotoProcessing {

    /**
     * Returns a new filtered bitmap; the input is left as it is. Codes: 0 none, 1 Instafix,
     * 2 Ansel, 3 Testino, 4 XPro, 5 Retro, 6 BlackWhite, 7 Sepia, 8 Cyano, 9 Georgia, 10 Sahara,
     * 11 HDR. Unknown codes return an unchanged copy.
     */
    public static Bitmap filterPhoto(Bitmap src, int code) {
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        switch (code) {
            case 1: // Instafix: auto levels per channel, then a little more colour
                autoLevels(px);
                saturate(px, 1.15f);
                break;
            case 2: // Ansel: dramatic black and white, strong S-curve
                grey(px);
                curves(px, sCurve(1f), sCurve(1f), sCurve(1f));
                break;
            case 3: // Testino: punchy contrast, rich and slightly warm colour
                curves(px, scaled(sCurve(0.6f), 1.06f, 0), sCurve(0.6f), scaled(sCurve(0.6f), 0.94f, 0));
                saturate(px, 1.3f);
                break;
            case 4: // XPro: cross-processed curves, lifted flat blues, dark corners
                curves(px, sCurve(1f), sCurve(0.6f), scaled(identity(), 0.7f, 40));
                vignette(px, w, h, 0.45f);
                break;
            case 5: // Retro: faded, warm and yellowed, soft vignette
                curves(px, scaled(identity(), 0.85f, 30), scaled(identity(), 0.8f, 25), scaled(identity(), 0.6f, 35));
                saturate(px, 0.8f);
                vignette(px, w, h, 0.3f);
                break;
            case 6: // BlackWhite: plain luminance
                grey(px);
                break;
            case 7: // Sepia
                matrix(px, new float[]{0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0});
                break;
            case 8: // Cyano: monochrome in cyanotype blues
                matrix(px, new float[]{0.13f, 0.26f, 0.05f, 0, 0.22f, 0.43f, 0.08f, 30, 0.27f, 0.53f, 0.10f, 60});
                break;
            case 9: // Georgia: bright, warm and soft
                curves(px, scaled(gamma(0.8f), 1f, 20), scaled(gamma(0.85f), 0.97f, 12), scaled(gamma(0.9f), 0.88f, 5));
                saturate(px, 1.1f);
                break;
            case 10: // Sahara: dusty, sandy, washed-out colour
                saturate(px, 0.55f);
                curves(px, scaled(identity(), 0.85f, 40), scaled(identity(), 0.82f, 30), scaled(identity(), 0.75f, 15));
                break;
            case 11: // HDR: local contrast boost (detail against a blurred copy) with some extra colour
                localContrast(px, w, h, Math.max(2, Math.min(w, h) / 30), 1.2f);
                saturate(px, 1.15f);
                break;
            default:
                break;
        }
        Bitmap out = Bitmap.createBitmap(w, h, src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Returns a new bitmap turned clockwise by degrees (the callers' 90, 180 or 270); the input is left as it is. */
    public static Bitmap rotate(Bitmap src, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
    }

    private static int rgb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int luma(int c) {
        return (77 * ((c >> 16) & 255) + 150 * ((c >> 8) & 255) + 29 * (c & 255)) >> 8;
    }

    private static void grey(int[] px) {
        for (int i = 0; i < px.length; i++) {
            int l = luma(px[i]);
            px[i] = rgb(px[i] >>> 24, l, l, l);
        }
    }

    /** m: 3 rows of {r, g, b, offset}. */
    private static void matrix(int[] px, float[] m) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            px[i] = rgb(c >>> 24, clamp(m[0] * r + m[1] * g + m[2] * b + m[3]),
                    clamp(m[4] * r + m[5] * g + m[6] * b + m[7]), clamp(m[8] * r + m[9] * g + m[10] * b + m[11]));
        }
    }

    private static void saturate(int[] px, float s) {
        float lr = 0.3f * (1 - s), lg = 0.59f * (1 - s), lb = 0.11f * (1 - s);
        matrix(px, new float[]{lr + s, lg, lb, 0, lr, lg + s, lb, 0, lr, lg, lb + s, 0});
    }

    private static void curves(int[] px, int[] r, int[] g, int[] b) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = rgb(c >>> 24, r[(c >> 16) & 255], g[(c >> 8) & 255], b[c & 255]);
        }
    }

    private static int[] identity() {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) t[i] = i;
        return t;
    }

    /** Blend of identity and a smoothstep curve: more contrast in the mid-tones. */
    private static int[] sCurve(float amount) {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) {
            float x = i / 255f, s = x * x * (3 - 2 * x);
            t[i] = clamp(255 * (x + amount * (s - x)));
        }
        return t;
    }

    private static int[] gamma(float g) {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) t[i] = clamp(255 * (float) Math.pow(i / 255f, g));
        return t;
    }

    /** out = table * k + offset (the offset lifts the blacks). */
    private static int[] scaled(int[] table, float k, float offset) {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) t[i] = clamp(table[i] * k + offset);
        return t;
    }

    /** Stretches each channel so that its 0.5% and 99.5% points reach 0 and 255. */
    private static void autoLevels(int[] px) {
        int[][] tables = new int[3][];
        for (int ch = 0; ch < 3; ch++) {
            int shift = 16 - 8 * ch;
            int[] hist = new int[256];
            for (int c : px) hist[(c >> shift) & 255]++;
            int cut = px.length / 200, lo = 0, hi = 255;
            for (int sum = 0; lo < 255 && (sum += hist[lo]) <= cut; ) lo++;
            for (int sum = 0; hi > 0 && (sum += hist[hi]) <= cut; ) hi--;
            if (hi - lo < 96) { // a narrow channel is stretched at most about 2.7 times
                lo = Math.max(0, Math.min(159, (hi + lo) / 2 - 48));
                hi = lo + 96;
            }
            int[] t = new int[256];
            for (int i = 0; i < 256; i++) t[i] = clamp((i - lo) * 255f / (hi - lo));
            tables[ch] = t;
        }
        curves(px, tables[0], tables[1], tables[2]);
    }

    /** Darkens toward the corners; strength is the darkening at the far corners. */
    private static void vignette(int[] px, int w, int h, float strength) {
        float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                float f = 1 - strength * d * d;
                int i = y * w + x, c = px[i];
                px[i] = rgb(c >>> 24, clamp(((c >> 16) & 255) * f), clamp(((c >> 8) & 255) * f), clamp((c & 255) * f));
            }
        }
    }

    /** Adds amount times the difference between each pixel's luminance and its local (box-blurred) mean. */
    private static void localContrast(int[] px, int w, int h, int radius, float amount) {
        int[] lum = new int[px.length];
        for (int i = 0; i < px.length; i++) lum[i] = luma(px[i]);
        int[] blur = boxBlur(boxBlur(lum, w, h, radius, true), w, h, radius, false);
        for (int i = 0; i < px.length; i++) {
            float d = amount * (lum[i] - blur[i]);
            int c = px[i];
            px[i] = rgb(c >>> 24, clamp(((c >> 16) & 255) + d), clamp(((c >> 8) & 255) + d), clamp((c & 255) + d));
        }
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line, step = horizontal ? 1 : w;
            long sum = 0;
            int count = 0;
            for (int k = 0; k <= Math.min(r, len - 1); k++) {
                sum += in[base + k * step];
                count++;
            }
            for (int k = 0; k < len; k++) {
                out[base + k * step] = (int) (sum / count);
                int add = k + r + 1, drop = k - r;
                if (add < len) {
                    sum += in[base + add * step];
                    count++;
                }
                if (drop >= 0) {
                    sum -= in[base + drop * step];
                    count--;
                }
            }
        }
        return out;
    }
}
