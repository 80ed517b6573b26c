/*
 * Runs the batch document flow end to end under Robolectric: several photos are shot in batch
 * mode, the reward video is taken on finish, then pages are edited in the collection editor and
 * saved. Each shot's photo is injected through the camera.picture system property, which clear()
 * removes after each test. Screens are chained by hand: each helper takes the intent the previous
 * screen started, builds that activity, and returns its result with receiveResult. The page list
 * is the static CollectionImagesActivity.collectionBitmapsList, which the assertions read directly
 * after each edit.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Job 8: Docs batch shots, the reward dialog when no batch credits are left, the page editor and the save. */
@RunWith(RobolectricTestRunner.class)
public class DocsBatchTest {
    @Before
    public void reset() {
        // These statics outlive an activity and a test, so they are reset before each test to keep
        // an earlier run's pages, filter or temp bitmap from leaking in.
        CollectionImagesActivity.collectionBitmapsList = null;
        CollectionImagesActivity.FILTER = 0;
        PicturePreviewActivity.temp = null;
    }

    @After
    public void clear() {
        // Removes the injected picture, so later tests do not shoot this file by accident.
        System.clearProperty("camera.picture");
    }

    /** Shoots the photos in batch mode, finishes with 0 credits and takes the reward dialog's video. */
    private static void shootBatchAndWatchVideo(File... photos) throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Batch mode is switched on first, so the shots below are counted on the badge.
        camera.findViewById(R.id.toggleMulti).performClick();
        TextView badge = camera.findViewById(R.id.badgeCounter);
        for (int i = 0; i < photos.length; i++) {
            System.setProperty("camera.picture", photos[i].getPath());
            camera.findViewById(R.id.capturePhoto).performClick();
            // After shot i the badge reads i + 1, so "3" after the third photo. Waiting for that
            // text makes each shot finish before the property is changed for the next one.
            String count = String.valueOf(i + 1);
            TestSteps.waitFor(() -> count.contentEquals(badge.getText()));
        }
        camera.findViewById(R.id.btnFinish).performClick();
        // With no batch credits left, Finish shows a dialog instead of moving on, and its positive
        // button takes the video.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSteps.click(TestSteps.latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Waits for the edge outline to become visible, which happens when detection has finished,
     * then presses done with the detected corners.
     */
    private static PicturePreviewActivity cropWithDetectedEdges(Intent intent) throws Exception {
        PicturePreviewActivity crop = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        TestSteps.waitFor(() -> crop.mPolygonOutline.getVisibility() == View.VISIBLE);
        crop.findViewById(R.id.done).performClick();
        return crop;
    }

    /** The page editor's Filter: once the effects screen shows its strip and page, that filter, then done. */
    private static void filter(CollectionImagesActivity pages, int filter) throws Exception {
        pages.findViewById(R.id.btnFilter).performClick();
        Intent toEffects = TestSteps.started(EffectsActivity.class);
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, toEffects).setup().get();
        RecyclerView strip = effects.findViewById(R.id.horizontalRecycleview);
        // The click needs a child at index filter, which is a child index and so must already be
        // laid out, and the page must have loaded into its view.
        TestSteps.waitFor(() -> strip.getChildCount() > filter && EffectsTest.shownLoaded(effects.findViewById(R.id.iv_croped)));
        strip.getChildAt(filter).performClick();
        effects.findViewById(R.id.cropDone).performClick();
        // The effects result is handed to the editor by hand; receiveResult gives the editor what
        // a real return would give it.
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());
        shadowOf(pages).receiveResult(toEffects, Activity.RESULT_OK, shadowOf(effects).getResultIntent());
    }

    /** The page editor's Crop on the page at that position, with the detected edges. */
    private static void crop(CollectionImagesActivity pages, int position) throws Exception {
        pages.findViewById(R.id.btnCrop).performClick();
        Intent toCrop = TestSteps.started(PicturePreviewActivity.class);
        // The editor passes the edited page as FLAG_POSITION. The -1 default makes a missing extra
        // fail the check.
        assertEquals(position, toCrop.getIntExtra("FLAG_POSITION", -1));
        PicturePreviewActivity crop = cropWithDetectedEdges(toCrop);
        // The crop screen finishes itself after done, and only then are its result code and intent
        // final.
        TestSteps.waitFor(crop::isFinishing);
        shadowOf(pages).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void pagesAreEditedAndSavedWithTheirOwnSources() throws Exception {
        // a and c are marked with the same value and b with a different one, so the mark's
        // position tells which photo a page came from.
        File a = TestSteps.markedPage("a.jpg", 150), b = TestSteps.markedPage("b.jpg", 450), c = TestSteps.markedPage("c.jpg", 150);
        shootBatchAndWatchVideo(a, b, c);
        Intent toPages = TestSteps.started(CollectionImagesActivity.class);
        // After the video, the stored batch reward points read 10.
        assertEquals(10, SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(RuntimeEnvironment.getApplication()));
        CollectionImagesActivity pages = Robolectric.buildActivity(CollectionImagesActivity.class, toPages).setup().get();
        List<BitmapModel> list = CollectionImagesActivity.collectionBitmapsList;

        // Deleting the shown page, the first, removes a, so list.get(0) is b's page from here on.
        // list is the same static list object, so it reflects the delete.
        pages.findViewById(R.id.btnDel).performClick();
        TestSteps.click(TestSteps.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.size());

        filter(pages, 2); // BlackWhite
        // Filter index 2 is checked by the centre pixel turning grey and light.
        assertGrey(list.get(0).getImage());

        crop(pages, 0);
        Bitmap page = list.get(0).getImage();
        // After the crop, the page has the flat page's aspect ratio, FLAT_W / FLAT_H, within 0.05.
        assertEquals(TestSteps.FLAT_W / TestSteps.FLAT_H, (float) page.getWidth() / page.getHeight(), 0.05);
        assertGrey(page);
        // mark returns the mark's position as fractions of width and height. mark[0] near 0.8 puts
        // it on the right, which identifies b's page.
        float[] mark = TestSteps.mark(page);
        assertEquals("the second photo's page, marked on the right", 0.8, mark[0], 0.1);

        pages.findViewById(R.id.btnRotate).performClick();
        Bitmap turned = list.get(0).getImage();
        assertEquals(page.getHeight(), turned.getWidth());
        assertEquals(page.getWidth(), turned.getHeight());
        float[] turnedMark = TestSteps.mark(turned);
        // The quarter turn sends a mark at (x, y) to (1 - y, x) as fractions, which is a clockwise
        // turn. For example, (0.8, 0.3) lands at (0.7, 0.8), and width and height swap.
        assertEquals(1 - mark[1], turnedMark[0], 0.03);
        assertEquals(mark[0], turnedMark[1], 0.03);

        pages.findViewById(R.id.btnFlip).performClick();
        // The flip mirrors left to right, so the new x is 1 minus the turned x: 0.7 becomes 0.3.
        assertEquals(1 - turnedMark[0], TestSteps.mark(list.get(0).getImage())[0], 0.03);
        filter(pages, 0); // Original
        Bitmap kept = list.get(0).getImage();
        // Choosing filter 0 after the turn must not undo it, so the page stays taller than it is
        // wide.
        assertTrue("the effects keep the page's turn", kept.getHeight() > kept.getWidth());

        swipeToNextPage(pages);
        // After the swipe, the editor must send position 1 to the crop.
        crop(pages, 1);
        Bitmap next = list.get(1).getImage();
        // The second page is cropped in its own right. Its shape and mark show that the turn and
        // flip made on the first page did not carry over.
        assertEquals("not turned like the first page", TestSteps.FLAT_W / TestSteps.FLAT_H, (float) next.getWidth() / next.getHeight(), 0.05);
        assertEquals("nor mirrored", 0.2, TestSteps.mark(next)[0], 0.1);

        pages.findViewById(R.id.btnDone).performClick();
        // Building the save screen writes the files and then starts the folder screen.
        Robolectric.buildActivity(SaveCollectionImagesActivity.class, TestSteps.started(SaveCollectionImagesActivity.class)).setup();
        TestSteps.started(ExplorerSubActivity.class);
        File folder = new File(TestSteps.tinyDb().getSubFolderPath());
        // Only IMG_ names are pages. After sorting, names[0] is the first page, b's, which the
        // byte checks below rely on.
        String[] names = folder.list((d, n) -> n.startsWith("IMG_"));
        Arrays.sort(names);
        assertEquals(2, names.length);
        // Two pages plus one .SRC_ copy each make 4 files, so nothing else may be written to the
        // folder.
        assertEquals(4, folder.list().length);
        // Each .SRC_ copy holds the original photo's bytes, not the edited page.
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(folder, ".SRC_" + names[0]).toPath()));
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(folder, ".SRC_" + names[1]).toPath()));
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, names[0]).getPath());
        // The flip and filter after the turn keep its size, so the saved first page matches the
        // turned bitmap's width and height.
        assertEquals(turned.getWidth(), saved.getWidth());
        assertEquals(turned.getHeight(), saved.getHeight());
    }

    /** Issue 10's batch case: one picture, finished after a rewarded video, goes to the crop, then to the effects. */
    @Test
    public void batchOfOneAfterVideoIsCroppedThenOpensEffects() throws Exception {
        shootBatchAndWatchVideo(TestSteps.markedPage("one.jpg", 300));
        Intent toPreview = TestSteps.started(PicturePreviewActivity.class);
        // A batch of one, once finished, goes straight to the crop screen with these extras.
        assertEquals("allow", toPreview.getStringExtra("FLAG_ALLOW"));
        assertEquals("camera", toPreview.getStringExtra("FLAG_STATUS"));
        cropWithDetectedEdges(toPreview);
        // The effects screen gets position 0, the only page.
        assertEquals(0, TestSteps.started(EffectsActivity.class).getIntExtra("FLAG_POSITION", -1));
    }

    /** A finger swipes the pages from right to left. */
    private static void swipeToNextPage(CollectionImagesActivity pages) {
        View strip = pages.findViewById(R.id.recyclerImageCollection);
        // The swipe runs at mid-height from 90% of the width down to 10%: eight moves of 10% each,
        // 10 ms apart, then the finger lifts at t + 90.
        float w = strip.getWidth(), y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Idling a second lets the pages settle before the next button click.
        TestSteps.idle(1000);
    }

    /**
     * Grey here means red and blue within 10 of each other at the centre pixel, and light means
     * luma above 150.
     */
    private static void assertGrey(Bitmap page) {
        int c = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 10 && TestSteps.luma(c) > 150);
    }
}
