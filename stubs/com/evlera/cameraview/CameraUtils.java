// Stand-in for the camera library's CameraUtils: EXIF orientation of image bytes and
// down-sampled decoding (sync, or on a worker thread with the result posted to the main thread).
package com.evlera.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /** Rotation in degrees (0, 90, 180 or 270) from the EXIF orientation tag; 0 when there is none. */
    public static int getOrientation(byte[] source) {
        if (source == null || source.length == 0) return 0;
        try {
            return new ExifInterface(new ByteArrayInputStream(source)).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Decodes without applying the EXIF rotation. The sample size doubles while both halved sides
     * stay at least requiredSize; a result still larger than maxWidth x maxHeight (either way
     * round, as the picture may be turned later) is scaled down to fit. Returns null on failure.
     */
    public static Bitmap decodeBitmap(byte[] source, int maxWidth, int maxHeight, int requiredSize) {
        if (source == null || source.length == 0) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(source, 0, source.length, bounds);
            int w = bounds.outWidth, h = bounds.outHeight;
            if (w <= 0 || h <= 0) return null;
            int sample = 1;
            while (requiredSize > 0 && w / (sample * 2) >= requiredSize && h / (sample * 2) >= requiredSize) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
            if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) return bitmap;
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();
            float scale = Math.min((float) Math.max(maxWidth, maxHeight) / Math.max(bw, bh),
                    (float) Math.min(maxWidth, maxHeight) / Math.min(bw, bh));
            if (scale >= 1f) return bitmap;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bw * scale)),
                    Math.max(1, Math.round(bh * scale)), true);
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        } catch (OutOfMemoryError | RuntimeException e) {
            Log.e("CameraUtils", "decode failed", e);
            return null;
        }
    }

    /** Decodes on a worker thread and delivers the bitmap on the main thread; nothing on failure. */
    public static void decodeBitmap(final byte[] source, final int maxWidth, final int maxHeight,
                                    final int requiredSize, final BitmapCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Bitmap bitmap = decodeBitmap(source, maxWidth, maxHeight, requiredSize);
            if (bitmap != null) {
                main.post(() -> callback.onBitmapReady(bitmap));
            } else {
                Log.e("CameraUtils", "could not decode the picture");
            }
        }).start();
    }
}
