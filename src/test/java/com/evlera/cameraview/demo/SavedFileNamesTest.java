/*
 * Ties the file names SaveCollectionImagesActivity writes to the screens that read them back. A
 * page is saved as IMG_ name .jpg with its source bytes in a hidden .SRC_ file. An ID card is
 * saved as a COLLAGE_ image with hidden side files and source files. Each test fills
 * CameraActivity's static capture lists, runs the save screen, opens the folder screen it starts,
 * then follows the popup, re-crop or delete flows and checks the files on disk. setUp clears the
 * static bitmaps that the preview and ID card screens keep across tests.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evlera.cameraview.models.BitmapModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rule: the names SaveCollectionImagesActivity gives a page and its hidden source, and an ID card and its
 * sides, are the ones the folder screen lists and deletes and the popup and re-crop screens read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedFileNamesTest {

    @Before
    public void setUp() {
        TestSteps.grantStorageAndCamera();
        // Clearing mBitmap makes the re-crop wait pass only once a new picture is loaded, and
        // clearing bitmap_temp means only the ID card test supplies one.
        PicturePreviewActivity.mBitmap = null;
        IdCardActivity.bitmap_temp = null;
    }

    /**
     * Decodes a whole JPEG byte array into a Bitmap.
     */
    private static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Saves the capture lists as the camera screens leave them (pages and their sources) and opens the result. */
    private static ExplorerSubActivity save(Intent intent, Bitmap[] pages, byte[]... sources) throws Exception {
        // Pages and sources are filled in the same order, page by page.
        CameraActivity.bitmapsList = new ArrayList<>();
        for (Bitmap page : pages) CameraActivity.bitmapsList.add(new BitmapModel(page));
        CameraActivity.bytesSourceList = new ArrayList<>(Arrays.asList(sources));
        SaveCollectionImagesActivity save = Robolectric.buildActivity(SaveCollectionImagesActivity.class, intent).setup().get();
        // The first activity the save screen starts is the folder screen, which the helper opens
        // and returns.
        Intent shown = TestSteps.nextStarted(save);
        // The queue is cleared so that the tests' later nextStarted calls see only starts made
        // after saving.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // home, started beneath
        // Saving must empty both static lists.
        assertTrue(CameraActivity.bitmapsList.isEmpty() && CameraActivity.bytesSourceList.isEmpty());
        return TestSteps.open(shown);
    }

    @Test
    public void pageAndItsSourceAreListedReCroppedAndDeletedTogether() throws Exception {
        // Setting the folder as the sub-folder path, with the from-sub-folder flag on, makes the
        // save write into it.
        File folder = TestSteps.docFolder("Named");
        TestSteps.tinyDb().setSubFolderPath(folder.getAbsolutePath());
        TestSteps.tinyDb().setIsFromSubFolder(true);
        // The source is a red 300 by 200 landscape picture and the page is a blue 200 by 300
        // portrait one, so the re-crop check can tell which file was loaded by its shape and
        // colour.
        byte[] source = TestSteps.page(0xFFFF4040, 300, 200);
        ExplorerSubActivity screen = save(null, new Bitmap[]{decode(TestSteps.page(0xFF4040FF, 200, 300))}, source);

        assertEquals(1, screen.imgsArray.size());
        String name = screen.imgsArray.get(0).getImgName();
        // The name is IMG_, then characters with no dot, then .jpg.
        assertTrue(name, name.matches("IMG_[^.]+\\.jpg"));
        File shown = new File(folder, name);
        File hidden = new File(folder, ".SRC_" + name);
        // The hidden source holds the exact bytes it was given, not a re-encoded copy.
        assertArrayEquals(source, Files.readAllBytes(hidden.toPath()));
        assertEquals(200, BitmapFactory.decodeFile(shown.getPath()).getWidth());
        // Exactly two files exist: the page and its hidden source.
        assertEquals(2, folder.list().length);

        // Touching the listed image starts the popup, whose intent is taken next.
        TestSteps.touch(screen, name, false);
        ImagePopupActivity popup = Robolectric.buildActivity(ImagePopupActivity.class, TestSteps.nextStarted(screen)).setup().get();
        popup.findViewById(R.id.btn_crop).performClick();
        Intent recrop = TestSteps.nextStarted(popup);
        assertEquals("RECROP", recrop.getStringExtra("FLAG_STATUS"));
        Robolectric.buildActivity(PicturePreviewActivity.class, recrop).setup();
        // The picture is loaded after setup, so the test waits for mBitmap.
        TestSteps.waitFor("the re-crop picture", () -> PicturePreviewActivity.mBitmap != null);
        Bitmap loaded = PicturePreviewActivity.mBitmap;
        // A landscape, red picture shows that re-crop loaded the hidden source and not the 200 by
        // 300 blue page.
        assertTrue("the source is landscape", loaded.getWidth() > loaded.getHeight());
        int middle = loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2);
        assertTrue("the source is red", Color.red(middle) > 200 && Color.blue(middle) < 120);

        popup.findViewById(R.id.deleteTxt).performClick();
        TestSteps.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ExplorerSubActivity.class.getName(), TestSteps.nextStarted(popup).getComponent().getClassName());
        // Deleting the page must also remove its hidden source.
        assertFalse(shown.exists() || hidden.exists());
    }

    @Test
    public void idCardFilesAreListedAsOneCollageAndDeletedTogether() throws Exception {
        byte[] front = TestSteps.page(0xFFFFD0D0, 160, 100);
        byte[] back = TestSteps.page(0xFFD0D0FF, 160, 100);
        // bitmap_temp is 200 wide, the same width the collage is checked for below.
        IdCardActivity.bitmap_temp = decode(TestSteps.page(0xFFFFFFFF, 200, 280));
        // ACTIVITY_STATUS id_card_activity selects the ID card naming. No sub-folder is set up in
        // this test.
        ExplorerSubActivity screen = save(new Intent(RuntimeEnvironment.getApplication(), SaveCollectionImagesActivity.class)
                .putExtra("ACTIVITY_STATUS", "id_card_activity"), new Bitmap[]{decode(front), decode(back)}, front, back);

        File folder = new File(TestSteps.tinyDb().getSubFolderPath());
        // The save made a new folder directly under the base docs folder and stored its path in
        // TinyDB.
        assertEquals(new File(TestSteps.docFolder(""), folder.getName()).getAbsolutePath(), folder.getAbsolutePath());
        assertEquals(1, screen.imgsArray.size());
        String collage = screen.imgsArray.get(0).getImgName();
        assertTrue(collage, collage.matches("COLLAGE_.+\\.jpg"));
        // x is the suffix shared by every related file. For COLLAGE_abc.jpg it is abc.jpg.
        String x = collage.substring("COLLAGE_".length());
        assertEquals(200, BitmapFactory.decodeFile(new File(folder, collage).getPath()).getWidth());
        // Side 1 is hidden as .ID_CARD_1_ + x and keeps the front's 160-pixel width.
        assertEquals(160, BitmapFactory.decodeFile(new File(folder, ".ID_CARD_1_" + x).getPath()).getWidth());
        // Each source name puts .SRC_ n _ before its side's own name, giving .SRC_1_.ID_CARD_1_ +
        // x.
        assertArrayEquals(front, Files.readAllBytes(new File(folder, ".SRC_1_.ID_CARD_1_" + x).toPath()));
        assertArrayEquals(back, Files.readAllBytes(new File(folder, ".SRC_2_.ID_CARD_2_" + x).toPath()));
        // Five files: the collage, two sides and two sources.
        assertEquals(5, folder.list().length);
        assertEquals(1, TestSteps.tinyDb().getSubFolderCount());

        // This time the delete goes through the folder screen itself rather than the popup.
        TestSteps.touch(screen, collage, true);
        screen.findViewById(R.id.deleteTxt).performClick();
        TestSteps.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete may finish in the background, so the test idles and drains tasks before
        // counting.
        TestSteps.idle(100);
        TestSteps.drainTasks();
        // Deleting the collage must remove all five files.
        assertEquals(0, folder.list().length);
    }
}
