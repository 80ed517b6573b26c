/*
 * Drives the folder screen's share, save-to-gallery and delete buttons on two of three pages, each
 * page having a hidden .SRC_ companion. Share must yield a SEND_MULTIPLE chooser whose stream URIs
 * read back as exactly the selected files' bytes. Save must copy those files byte for byte into a
 * Pictures subfolder named after the app. Delete must wait for a confirmation dialog, then remove
 * the pages and their .SRC_ copies while the unselected pair stays. The second test checks that a
 * delete confirmed while no ad is loaded is not carried out again when a later ad closes.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Job 5: share, save to the gallery and delete the selected files; delete asks first and takes the .SRC_ copy. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerSubShareSaveDeleteTest {

    @Test
    public void sharesSavesAndDeletesTheSelection() throws Exception {
        TestSteps.grantStorageAndCamera();
        File folder = TestSteps.docFolder("Batch");
        File one = TestSteps.write(folder, "IMG_5_0.jpg", TestSteps.page(0xFFFF8080, 100, 140));
        File two = TestSteps.write(folder, "IMG_5_1.jpg", TestSteps.page(0xFF80FF80, 120, 140));
        File kept = TestSteps.write(folder, "IMG_5_2.jpg", TestSteps.page(0xFF8080FF, 140, 140));
        File[] sources = new File[3];
        // Each .SRC_ file gets a tiny distinct payload; only existence is checked later, and index
        // i ties it to IMG_5_i.
        for (int i = 0; i < 3; i++) sources[i] = TestSteps.write(folder, ".SRC_IMG_5_" + i + ".jpg", new byte[]{1, 2, (byte) i});
        ExplorerSubActivity screen = TestSteps.openFolder(folder);
        select(screen);

        screen.findViewById(R.id.shareTxt).performClick();
        Intent chooser = TestSteps.nextStarted(screen);
        // The chooser carries the real send intent inside EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Set<String> shared = new HashSet<>();
        for (Uri uri : streams) {
            // Each URI is mapped back to a file by its last path segment, so the content URI is
            // expected to end with the file name.
            File file = new File(folder, uri.getLastPathSegment());
            assertArrayEquals(Files.readAllBytes(file.toPath()), TestSteps.read(uri));
            shared.add(file.getName());
        }
        // Comparing as a set ignores stream order and still fails if the unselected IMG_5_2.jpg
        // was shared.
        assertEquals(Set.of("IMG_5_0.jpg", "IMG_5_1.jpg"), shared);

        screen.findViewById(R.id.saveTxt).performClick();
        TestSteps.drainTasks();
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ExplorerSubActivity.AppNameShow);
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(gallery, one.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(gallery, two.getName()).toPath()));
        // Exactly two entries shows that neither the unselected page nor any .SRC_ file was copied
        // to the gallery.
        assertEquals(2, gallery.list().length);
        assertEquals(screen.getString(R.string.file_saved_galleryy_success), ShadowToast.getTextOfLatestToast());

        select(screen);
        screen.findViewById(R.id.deleteTxt).performClick();
        AlertDialog ask = TestSteps.latestDialog();
        assertTrue(ask.isShowing());
        // Idling 500 ms with the dialog still open, then checking the files, shows nothing is
        // deleted before the positive button is pressed.
        TestSteps.idle(500);
        assertTrue(one.exists() && two.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.idle(100);
        TestSteps.drainTasks();
        assertFalse(one.exists() || two.exists() || sources[0].exists() || sources[1].exists());
        assertTrue(kept.exists() && sources[2].exists());
        assertEquals(1, screen.imgsArray.size());
        // The toast starts with the count of deleted pages, 2, even though four files went, so the
        // .SRC_ copies are not counted.
        assertEquals("2" + screen.getString(R.string.deleted_file_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeleteDoneWithNoAdReadyIsNotRepeatedWhenALaterAdCloses() throws Exception {
        TestSteps.grantStorageAndCamera();
        File folder = TestSteps.docFolder("Batch");
        File gone = TestSteps.write(folder, "IMG_5_0.jpg", TestSteps.page(0xFFFF8080, 100, 140));
        File kept = TestSteps.write(folder, "IMG_5_1.jpg", TestSteps.page(0xFF80FF80, 120, 140));
        ExplorerSubActivity screen = TestSteps.openFolder(folder);
        TestSteps.touch(screen, "IMG_5_0.jpg", true);
        // Share is pressed only to put the ads into that state; its chooser is never inspected.
        screen.findViewById(R.id.shareTxt).performClick(); // the ad shows; the next one is not loaded yet
        screen.findViewById(R.id.deleteTxt).performClick();
        TestSteps.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.drainTasks();
        assertFalse(gone.exists());

        TestSteps.touch(screen, "IMG_5_1.jpg", true);
        // If the earlier delete were replayed when this ad closes, it would take the newly
        // selected page; kept.exists() rules that out.
        TestSteps.click(screen.findViewById(R.id.saveTxt)); // an ad shows and closes
        TestSteps.drainTasks();
        assertTrue(kept.exists());
    }

    /**
     * The first touch passes true and the second false, and IMG_5_2.jpg is never selected.
     */
    private static void select(ExplorerSubActivity screen) {
        TestSteps.touch(screen, "IMG_5_0.jpg", true);
        TestSteps.touch(screen, "IMG_5_1.jpg", false);
    }
}
