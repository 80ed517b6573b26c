/*
 * Holds one shared instance with no state; its single method builds a colour matrix and draws the
 * source through it into a new ARGB_8888 bitmap of the same size.
 */
package com.evlera.cameraview.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class AdjustBitmapEffects {

    private static final AdjustBitmapEffects INSTANCE = new AdjustBitmapEffects();

    public static AdjustBitmapEffects getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new bitmap with contrast (0..2, 1 neutral, around mid-grey) and brightness
     * (-50..50, 0 neutral) applied; src is left unchanged.
     */
    public Bitmap changeBitmapContrastBrightness(Bitmap src, float contrast, float brightness) {
        // Scaling around 128 keeps mid-grey fixed: with contrast 1.5 and brightness 0 the offset
        // is -64, so 128 maps to 128*1.5-64 = 128 and 200 maps to 236.
        float offset = (1 - contrast) * 128 + brightness;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }
}
