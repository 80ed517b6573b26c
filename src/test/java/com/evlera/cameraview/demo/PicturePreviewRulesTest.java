/*
 * Checks the picture rules of PicturePreviewActivity under Robolectric. getPoints finds a page's
 * four corners, or falls back to the whole frame when there is no page. getScannedBitmap warps a
 * four-cornered region into a flat rectangle, the two flip methods turn pixels a quarter turn, and
 * the camera path shows an EXIF-turned JPEG upright. The first test builds the activity without
 * setup and calls these methods directly. The second test fills CameraActivity's static capture
 * lists before a full setup, because the preview reads them while it starts.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.evlera.cameraview.models.BitmapModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The native edge detection, perspective crop and quarter turns, and EXIF turns in the preview. */
@RunWith(RobolectricTestRunner.class)
public class PicturePreviewRulesTest {

    @Test
    public void findsThePageAndWarpsAndTurnsPixelsExactly() throws Exception {
        // The activity is only built, not set up, because the pixel methods are called directly
        // and need no lifecycle or view state.
        PicturePreviewActivity lib = Robolectric.buildActivity(PicturePreviewActivity.class).get();
        Bitmap photo = BitmapFactory.decodeFile(TestSteps.markedPage("rules.jpg", 150).getPath());
        // The four x values sit in slots 0 to 3 and the four y values in slots 4 to 7, which is
        // why the loop below pairs found[i] with found[i + 4].
        float[] found = lib.getPoints(photo);
        // Corners may come back in any order. Each expected corner of TestSteps.PAGE (x at 2c, y
        // at 2c + 1) only has to match one of the four found points, within 3 pixels on both axes.
        for (int c = 0; c < 4; c++) {
            boolean hit = false;
            for (int i = 0; i < 4; i++) {
                hit |= Math.abs(found[i] - TestSteps.PAGE[2 * c]) < 3 && Math.abs(found[i + 4] - TestSteps.PAGE[2 * c + 1]) < 3;
            }
            assertTrue("corner " + c, hit);
        }
        Bitmap blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        // An even grey picture has no page, so the fallback is the whole 300 by 200 frame: xs 0,
        // 300, 0, 300 with ys 0, 0, 200, 200, read as top left, top right, bottom left, bottom
        // right. A tolerance of 0 demands these exact values.
        assertArrayEquals("no page: the whole picture", new float[]{0, 300, 0, 300, 0, 0, 200, 200}, lib.getPoints(blank), 0);

        float[] p = TestSteps.PAGE;
        // The corners are passed as x, y pairs in the same order as PAGE.
        Bitmap flat = lib.getScannedBitmap(photo, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
        // A one-pixel difference is allowed in each size for rounding.
        assertEquals(TestSteps.FLAT_W, flat.getWidth(), 1);
        assertEquals(TestSteps.FLAT_H, flat.getHeight(), 1);
        // Pixels 3 in from the top-left and bottom-right corners of the flat result must both be
        // light, with luma above 180.
        assertTrue(TestSteps.luma(flat.getPixel(3, 3)) > 180 && TestSteps.luma(flat.getPixel(flat.getWidth() - 4, flat.getHeight() - 4)) > 180);
        float[] mark = TestSteps.mark(flat);
        // Both values from TestSteps.mark must be below 0.4, which puts the mark in the upper
        // left; a mirrored or turned warp would move it to another corner.
        assertTrue("not mirrored or turned", mark[0] < 0.4 && mark[1] < 0.4);

        // Each pixel tells its place: red = x, green = y.
        Bitmap grid = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // The 256 by 256 size keeps every coordinate inside one 0 to 255 channel, and blue stays
        // fixed at 128.
        for (int y = 0; y < 256; y++) for (int x = 0; x < 256; x++) grid.setPixel(x, y, Color.rgb(x, y, 128));
        // The four corners form an upright rectangle from (40,30) to (200,230), so the warp is a
        // plain crop: 200 - 40 = 160 wide and 230 - 30 = 200 tall.
        Bitmap part = lib.getScannedBitmap(grid, 40, 30, 200, 30, 40, 230, 200, 230);
        assertEquals(160, part.getWidth());
        assertEquals(200, part.getHeight());
        // Each result pixel must carry its source place. For example, result (100,50) must hold
        // red 140 and green 80, which is grid place (140,80); one step of tolerance covers
        // interpolation.
        for (int[] at : new int[][]{{0, 0}, {100, 50}, {150, 190}}) {
            int px = part.getPixel(at[0], at[1]);
            assertEquals(40 + at[0], Color.red(px), 1);
            assertEquals(30 + at[1], Color.green(px), 1);
        }

        Bitmap small = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // The index i = x + 3y gives each of the 6 pixels a distinct colour. For example, i = 4 at
        // (1,1) is rgb(160, 95, 28), so any misplaced pixel is caught.
        for (int i = 0; i < 6; i++) small.setPixel(i % 3, i / 3, Color.rgb(40 * i, 255 - 40 * i, 7 * i));
        // A quarter turn of the 3 by 2 source makes both results 2 wide and 3 tall.
        Bitmap right = lib.getFlipRightBitmap(small), left = lib.getFlipLeftBitmap(small);
        assertEquals(2, right.getWidth());
        assertEquals(3, left.getHeight());
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 2; x++) {
                // In the right (clockwise) turn, result (x,y) comes from source (y, 1 - x), so
                // result (0,0) is the source's bottom-left pixel. In the left turn it comes from
                // (2 - y, x), so result (0,0) is the source's top-right pixel.
                assertEquals(small.getPixel(y, 1 - x), right.getPixel(x, y));
                assertEquals(small.getPixel(2 - y, x), left.getPixel(x, y));
            }
        }
    }

    @Test
    public void exifQuarterTurnsAreShownUpright() throws Exception {
        // Upright: a portrait picture with a dark square at its top left.
        Bitmap upright = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        canvas.drawRect(30, 40, 110, 120, black);
        // Each case pairs an EXIF tag with the turn applied to the stored pixels. ROTATE_90 asks
        // the viewer to turn 90 degrees clockwise, so the pixels are stored turned -90; ROTATE_270
        // is the reverse.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, -90}, {ExifInterface.ORIENTATION_ROTATE_270, 90}};
        for (int[] c : cases) {
            Matrix turn = new Matrix();
            turn.postRotate(c[1]);
            // Turning the 300 by 400 picture with filtering gives a 400 by 300 landscape image,
            // which is saved as a JPEG before its EXIF tag is set.
            File stored = TestSteps.save(Bitmap.createBitmap(upright, 0, 0, 300, 400, turn, true), "exif.jpg");
            TestSteps.setExifOrientation(stored, c[0]);
            // What a camera shot leaves for the preview.
            CameraActivity.bytesSourceList = new ArrayList<>(Collections.singletonList(Files.readAllBytes(stored.toPath())));
            CameraActivity.bitmapsList = new ArrayList<>(Collections.singletonList(new BitmapModel(upright)));

            // FLAG_STATUS "camera" selects the preview's camera path.
            PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class,
                    new Intent().putExtra("FLAG_STATUS", "camera")).setup().get();
            // A visible outline is the test's signal that loading is done and mBitmap holds the
            // picture that is shown.
            TestSteps.waitFor(() -> preview.mPolygonOutline.getVisibility() == View.VISIBLE);
            Bitmap shown = PicturePreviewActivity.mBitmap;
            // An uncorrected picture would still be 400 by 300 landscape, so height above width
            // shows the turn was undone.
            assertTrue("portrait", shown.getHeight() > shown.getWidth());
            float[] mark = TestSteps.mark(shown);
            assertTrue("orientation " + c[0] + ": square at the top left", mark[0] < 0.4 && mark[1] < 0.4);
        }
    }
}
