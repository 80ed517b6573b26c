/*
 * Checks that the folder screen's gallery and camera buttons add pages to that same folder. The
 * folder starts with one page and its .SRC_ copy. Two pictures of different sizes are written to
 * the public Pictures directory to serve as the picker's result. The gallery path is followed
 * through a faked picker result to the collection editor. The camera path is followed only to the
 * start of the camera screen, and the from-folder flag is checked on both.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.evlera.multipleimageselect.activities.AlbumSelectActivity;
import com.evlera.multipleimageselect.models.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 6: pages added to the open folder from the gallery and the camera. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerSubAddPagesTest {

    @Test
    public void addsFromGalleryAndCameraIntoThisFolder() throws Exception {
        TestSteps.grantStorageAndCamera();
        File folder = TestSteps.docFolder("Add");
        TestSteps.write(folder, "IMG_6_0.jpg", TestSteps.page(0xFFFFFFFF, 100, 140));
        // The folder already holds one page and its .SRC_ copy.
        TestSteps.write(folder, ".SRC_IMG_6_0.jpg", TestSteps.page(0xFFFFFFFF, 100, 140));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File g1 = TestSteps.write(pictures, "g1.jpg", TestSteps.page(0xFFFFE0E0, 120, 90));
        // g1 is 120 by 90 and g2 is 90 by 120, so their widths tell them apart.
        File g2 = TestSteps.write(pictures, "g2.jpg", TestSteps.page(0xFFE0FFE0, 90, 120));
        ExplorerSubActivity screen = TestSteps.openFolder(folder);

        screen.findViewById(R.id.btnGallery).performClick();
        IntentForResult picker = TestSteps.nextForResult(screen);
        assertEquals(AlbumSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(2000, picker.requestCode);
        assertEquals(19, picker.intent.getIntExtra("limit", 0));
        // Opening the gallery from here sets the from-folder flag before anything is picked.
        assertTrue(TestSteps.tinyDb().getIsFromSubFolder());
        Intent picked = new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Arrays.asList(new Image(g1.getAbsolutePath()), new Image(g2.getAbsolutePath()))));
        // Both images are returned in the order they were picked.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        Intent editor = TestSteps.nextStarted(screen);
        assertEquals(CollectionImagesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("gallery", editor.getStringExtra("FLAG_STATUS"));
        // bytesSourceList holds each picked file's original bytes, in pick order.
        assertArrayEquals(Files.readAllBytes(g1.toPath()), CameraActivity.bytesSourceList.get(0));
        assertArrayEquals(Files.readAllBytes(g2.toPath()), CameraActivity.bytesSourceList.get(1));
        // The first decoded page is g1's, which is 120 pixels wide.
        assertEquals(120, CameraActivity.bitmapsList.get(0).getImage().getWidth());

        // The flag is cleared first, so the assert below shows that the camera button sets it
        // again by itself.
        TestSteps.tinyDb().setIsFromSubFolder(false);
        screen.findViewById(R.id.btnCamera).performClick();
        assertEquals(CameraActivity.class.getName(), TestSteps.nextStarted(screen).getComponent().getClassName());
        assertTrue(TestSteps.tinyDb().getIsFromSubFolder());
        // The save screen puts the shot into this folder on that flag (SavedFileNamesTest); at 20 files: FreeTierLimitsTest.
    }
}
