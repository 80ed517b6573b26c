/*
 * Walks the folder screen's gallery and camera buttons through the file-count limits by growing
 * one folder and recounting it, then checks what a fresh install stores. Every page is written
 * with a .SRC_ twin, and the folder also holds one .ID_CARD_ file. The TinyDB count must still
 * equal the page count, which shows hidden files are skipped. galleryOrCamera turns each button
 * press into a short label: either a toast's text, or the started screen's simple class name plus
 * its "limit" extra.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.notifications.firebase.utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Job 6's limit and the rules: the folder holds 20 files on the free tier (then an unsubscribed user goes to
 * the subscription screen) and 100 with REMOVE_ADS (at most 20 a pick), hidden
 * .SRC_ and .ID_CARD_ files not counted; and TinyDB's defaults for a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeTierLimitsTest {

    /**
     * Shared by the helpers within one test. files is the number of pages already written, so
     * addPages only adds the missing ones.
     */
    private File folder;
    private int files;

    private void addPages(int upTo) throws Exception {
        // Counting continues from files, so addPages(20) after addPages(19) writes only
        // IMG_9_19.jpg and its .SRC_ twin.
        for (; files < upTo; files++) {
            TestSteps.write(folder, "IMG_9_" + files + ".jpg", new byte[]{1});
            TestSteps.write(folder, ".SRC_IMG_9_" + files + ".jpg", new byte[]{1});
        }
    }

    private ExplorerSubActivity recount(ActivityController<ExplorerSubActivity> controller, int upTo) throws Exception {
        addPages(upTo);
        // The test relies on pause and resume of the same activity to recount the folder.
        // drainTasks lets any background work finish before TinyDB is read.
        controller.pause().resume();
        TestSteps.drainTasks();
        assertEquals(upTo, TestSteps.tinyDb().getSubFolderCount());
        return controller.get();
    }

    private static String galleryOrCamera(ExplorerSubActivity screen, int button) throws Exception {
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        TestSteps.idle(100);
        // A toast means the press was refused on the spot; otherwise a screen must have been
        // started.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        Intent intent = TestSteps.nextStarted(screen);
        String target = intent.getComponent().getShortClassName();
        // The part after the last '.' works whether or not the short class name starts with a dot.
        // For example, a gallery start with limit 1 gives "AlbumSelectActivity 1", and a camera
        // start with no extra gives "CameraActivity".
        return target.substring(target.lastIndexOf('.') + 1) + (intent.hasExtra("limit") ? " " + intent.getIntExtra("limit", 0) : "");
    }

    @Test
    public void freeTierHoldsTwentyFilesAndSubscribersAHundred() throws Exception {
        TestSteps.grantStorageAndCamera();
        folder = TestSteps.docFolder("Limits");
        TestSteps.write(folder, ".ID_CARD_1_x.jpg", new byte[]{1});
        addPages(19);
        TestSteps.tinyDb().setSubFolderPath(folder.getAbsolutePath());
        TestSteps.tinyDb().setSubFolderName(folder.getName());
        ActivityController<ExplorerSubActivity> controller = Robolectric.buildActivity(ExplorerSubActivity.class).setup();
        ExplorerSubActivity screen = recount(controller, 19);
        // With 19 of 20 files, the gallery pick is limited to the single free slot.
        assertEquals("AlbumSelectActivity 1", galleryOrCamera(screen, R.id.btnGallery));
        assertEquals("CameraActivity", galleryOrCamera(screen, R.id.btnCamera));

        screen = recount(controller, 20);
        assertEquals("SubscriptionActivity", galleryOrCamera(screen, R.id.btnGallery));
        assertEquals("SubscriptionActivity", galleryOrCamera(screen, R.id.btnCamera));

        // REMOVE_ADS is set without a recount. At 20 of 100 files, the pick limit becomes 20, the
        // per-pick cap.
        TestSteps.tinyDb().putBoolean(ExplorerSubActivity.REMOVE_ADS, true);
        assertEquals("AlbumSelectActivity 20", galleryOrCamera(screen, R.id.btnGallery));
        assertEquals("CameraActivity", galleryOrCamera(screen, R.id.btnCamera));
        screen = recount(controller, 95);
        // 95 of 100 files leaves 5, which is below the per-pick cap of 20, so the limit is 5.
        assertEquals("AlbumSelectActivity 5", galleryOrCamera(screen, R.id.btnGallery));
        screen = recount(controller, 100);
        String full = screen.getString(R.string.cant_save_more_images);
        // At 100 files, both buttons refuse with the same toast instead of starting a screen.
        assertEquals(full, galleryOrCamera(screen, R.id.btnGallery));
        assertEquals(full, galleryOrCamera(screen, R.id.btnCamera));
    }

    @Test
    public void freshInstallDefaults() throws Exception {
        TestSteps.grantStorageAndCamera();
        TinyDB tinyDB = TestSteps.tinyDb();
        assertEquals("", tinyDB.getString("URI"));
        assertFalse(tinyDB.getIsPrivacyFirstTime(RuntimeEnvironment.getApplication()));
        assertFalse(tinyDB.getBoolean(ExplorerSubActivity.REMOVE_ADS));
        // No folder stored yet: the folder screen reads "" for path and name, shows no name and closes.
        ExplorerSubActivity screen = Robolectric.buildActivity(ExplorerSubActivity.class).setup().get();
        TestSteps.drainTasks();
        assertEquals("", ((TextView) screen.findViewById(R.id.toolbarText)).getText().toString());
        assertTrue(screen.isFinishing());
    }
}
