/*
 * Checks that the home screen lists the document folders and opens one of them. It starts with no
 * folders, adds two through TestSteps, and pauses and resumes home so the list is read again.
 * Tapping a folder must store its path and name in the settings read by tinyDb, and the folder
 * screen built from the started intent must show that folder.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Job 2: home lists the document folders and opens one into the folder screen. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerHomeTest {

    @Test
    public void listsFoldersAndOpensTheTappedOne() throws Exception {
        TestSteps.grantStorageAndCamera();
        ActivityController<ExplorerHomeActivity> controller = Robolectric.buildActivity(ExplorerHomeActivity.class).setup();
        ExplorerHomeActivity home = controller.get();
        // With no folders yet, the empty text is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyText).getVisibility());

        File receipts = TestSteps.docFolder("Receipts");
        TestSteps.write(receipts, "IMG_1_0.jpg", TestSteps.page(0xFFEEEEEE, 120, 160));
        TestSteps.write(TestSteps.docFolder(".PDF Folder"), "1.pdf", "%PDF-1.4".getBytes());
        // The folders are added after setup, so a pause and resume is needed for home to read them
        // again.
        controller.pause().resume();
        TestSteps.idle(100);
        ListView list = home.findViewById(R.id.folderList);
        assertEquals(2, list.getCount());
        // .PDF Folder is listed as "PDF Folder", without the leading dot, and comes before
        // Receipts.
        assertEquals("PDF Folder", ((TextView) list.getChildAt(0).findViewById(R.id.folderName)).getText().toString());
        assertEquals("Receipts", ((TextView) list.getChildAt(1).findViewById(R.id.folderName)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.emptyText).getVisibility());

        // Item 1 is Receipts, given the order checked above.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent opened = TestSteps.nextStarted(home);
        assertEquals(ExplorerSubActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped folder's absolute path and its name are both stored.
        assertEquals(receipts.getAbsolutePath(), TestSteps.tinyDb().getSubFolderPath());
        assertEquals("Receipts", TestSteps.tinyDb().getSubFolderName());

        ExplorerSubActivity folder = TestSteps.open(opened);
        assertEquals("Receipts", ((TextView) folder.findViewById(R.id.toolbarText)).getText().toString());
        // The folder screen finds the one page written earlier.
        assertEquals(1, folder.imgsArray.size());
        assertEquals("IMG_1_0.jpg", folder.imgsArray.get(0).getImgName());
        assertFalse(folder.isFinishing());
    }
}
