package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the blur library Blurry, whose served versions no longer have this call:
 * of(context, bitmap, factor) returns a new factor.width x factor.height copy of the bitmap
 * blurred with radius factor.radius (three box passes each way, close to a Gaussian). Radius 0
 * gives an unblurred copy. The input is left as it is.
 */
public class Blur {

    public static Bitmap of(Context context, Bitmap bitmap, BlurFactor factor) {
        int w = factor.width > 0 ? factor.width : bitmap.getWidth();
        int h = factor.height > 0 ? factor.height : bitmap.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != bitmap) scaled.recycle();
        int radius = Math.max(0, factor.radius);
        if (radius == 0) return result;
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box pass along rows (horizontal) or columns, edges clamped.
     */
    static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int c = in[start + clamp(k, length) * step];
                sa += c >>> 24; sr += (c >> 16) & 0xff; sg += (c >> 8) & 0xff; sb += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (sa / window) << 24 | (int) (sr / window) << 16 | (int) (sg / window) << 8 | (int) (sb / window);
                int add = in[start + clamp(i + r + 1, length) * step];
                int sub = in[start + clamp(i - r, length) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
