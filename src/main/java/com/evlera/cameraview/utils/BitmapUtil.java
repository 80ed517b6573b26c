package com.evlera.cameraview.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * Scales src to fit inside the frame, less margin on each side, keeping its aspect ratio.
     * Returns src unchanged while the frame has no size.
     */
    public static Bitmap getScaledBitmap(Bitmap src, int frameWidth, int frameHeight, int margin) {
        int width = frameWidth - 2 * margin;
        int height = frameHeight - 2 * margin;
        if (width <= 0 || height <= 0) return src;
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        int w = Math.max(1, Math.min(width, Math.round(src.getWidth() * scale)));
        int h = Math.max(1, Math.min(height, Math.round(src.getHeight() * scale)));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
