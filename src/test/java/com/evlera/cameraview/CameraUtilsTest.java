package com.evlera.cameraview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import com.evlera.cameraview.demo.TestSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** CameraUtils: EXIF orientation of JPEG bytes, and the requiredSize sampling rule without rotation. */
@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    private static byte[] jpeg(int w, int h, int exifOrientation) throws Exception {
        File f = TestSteps.save(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), "cu.jpg");
        if (exifOrientation != 0) TestSteps.setExifOrientation(f, exifOrientation);
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void readsOrientationAndSamplesByRequiredSize() throws Exception {
        assertEquals(0, CameraUtils.getOrientation(jpeg(40, 30, 0)));
        assertEquals(0, CameraUtils.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_NORMAL)));
        assertEquals(90, CameraUtils.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(180, CameraUtils.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_ROTATE_180)));
        assertEquals(270, CameraUtils.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_ROTATE_270)));

        // The sample size doubles while both halved sides stay at least requiredSize; EXIF never turns it.
        byte[] photo = jpeg(1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap quarter = CameraUtils.decodeBitmap(photo, 5000, 5000, 300);
        assertEquals(400, quarter.getWidth());
        assertEquals(300, quarter.getHeight());
        Bitmap half = CameraUtils.decodeBitmap(photo, 5000, 5000, 301);
        assertEquals(800, half.getWidth());
        assertEquals(600, half.getHeight());
        Bitmap full = CameraUtils.decodeBitmap(photo, 5000, 5000, 601);
        assertEquals(1600, full.getWidth());
        // A result larger than the bounds (either way round) is scaled down to fit them.
        Bitmap fitted = CameraUtils.decodeBitmap(photo, 300, 500, 301);
        assertEquals(400, fitted.getWidth());
        assertEquals(300, fitted.getHeight());
    }
}
