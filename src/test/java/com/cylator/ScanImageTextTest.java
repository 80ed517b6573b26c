/*
 * Drives ScanImageActivity under Robolectric through one scenario. It shows the passed text, edits
 * it, copies it, shares it through a chooser, then saves once with a forced failure and once
 * successfully. It then checks the stored folder state and the explorer screen that opens, and
 * finally saves from the back-press dialog. The steps depend on each other: file names come from
 * each activity's fileNameTime, and the second save works only after the blocking folder is
 * removed.
 */
package com.cylator;

import static com.evlera.cameraview.demo.TestSteps.click;
import static com.evlera.cameraview.demo.TestSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlera.cameraview.demo.ExplorerSubActivity;
import com.notifications.firebase.utils.TinyDB;
import com.scan.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 11: the recognised text is edited, copied, shared and saved into .Text Folder. */
@RunWith(RobolectricTestRunner.class)
public class ScanImageTextTest {

    @Test
    public void editCopyShareAndSaveIntoTextFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so that saving writes files instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ScanImageActivity scan = Robolectric.buildActivity(ScanImageActivity.class,
                new Intent(app, ScanImageActivity.class).putExtra("resultText", "HELLO SCANNER")).setup().get();
        idle();
        EditText edit = scan.findViewById(R.id.textExtracted);
        TextView shown = scan.findViewById(R.id.tv_extracted_text);
        assertEquals("HELLO SCANNER", shown.getText().toString());

        click(scan.findViewById(R.id.btnEdit));
        assertEquals(View.VISIBLE, edit.getVisibility());
        // The text is changed with setText directly, with no typing simulated.
        edit.setText("HELLO EDITED TEXT");
        click(scan.findViewById(R.id.btn_ok));
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("HELLO EDITED TEXT", shown.getText().toString());

        click(scan.findViewById(R.id.btnCopy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO EDITED TEXT", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(scan.findViewById(R.id.btn_share));
        // Each getNextStartedActivity call takes one recorded start off the queue, so this call
        // must come before the explorer start is read after saving.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share screen wraps the real ACTION_SEND intent inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("HELLO EDITED TEXT", send.getStringExtra(Intent.EXTRA_TEXT));

        File folder = new File(Environment.getExternalStorageDirectory(), ".DocScanner/.Text Folder");
        // The name comes from the activity's own fileNameTime field, so the test targets exactly
        // the file the save will write.
        File txt = new File(folder, scan.fileNameTime + ".txt");
        assertTrue(txt.mkdirs()); // a folder in the text file's place: writing it fails
        click(scan.findViewById(R.id.btnSave));
        // A failed write shows the failure toast and keeps the screen open.
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        // Deleting the empty folder clears the path so the next save can create the file.
        assertTrue(txt.delete());

        click(scan.findViewById(R.id.btnSave));
        File thumb = new File(folder, "IMG_TXT_" + scan.fileNameTime + ".jpg");
        assertEquals("HELLO EDITED TEXT", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        // Decoding the thumbnail shows that a real image was written, not just an empty file.
        assertTrue(BitmapFactory.decodeFile(thumb.getPath()).getWidth() > 0);
        assertTrue(scan.isFinishing());
        TinyDB tinyDB = new TinyDB(app);
        // The save records the text folder in TinyDB as the current sub-folder path and name.
        assertEquals(folder.getAbsolutePath(), tinyDB.getSubFolderPath());
        assertEquals(".Text Folder", tinyDB.getSubFolderName());

        Intent explorer = shadowOf(app).getNextStartedActivity();
        assertEquals(ExplorerSubActivity.class.getName(), explorer.getComponent().getClassName());
        assertTrue(explorer.getBooleanExtra("isFromResultActivity", false));
        // The explorer is built from the exact intent the save started, extras included.
        ExplorerSubActivity sub = Robolectric.buildActivity(ExplorerSubActivity.class, explorer).setup().get();
        idle();
        // These ids come from the demo package's R, because ExplorerSubActivity uses that one,
        // while the scan screen uses com.scan.scanner.R.
        int[] hidden = {com.evlera.cameraview.demo.R.id.btnCamera, com.evlera.cameraview.demo.R.id.btnGallery,
                com.evlera.cameraview.demo.R.id.saveTxt};
        for (int id : hidden) {
            // Checking != VISIBLE accepts both GONE and INVISIBLE.
            assertTrue(sub.findViewById(id).getVisibility() != View.VISIBLE);
        }

        // Back while still editing, then "save changes": the edits are saved.
        ScanImageActivity back = Robolectric.buildActivity(ScanImageActivity.class,
                new Intent(app, ScanImageActivity.class).putExtra("resultText", "HELLO SCANNER")).setup().get();
        click(back.findViewById(R.id.btnEdit));
        ((EditText) back.findViewById(R.id.textExtracted)).setText("EDITED THEN BACK");
        // Back is pressed while the edit box is still open, which brings up a dialog.
        back.onBackPressed();
        // button2 is the dialog's negative-position button; here it is the one that saves the
        // changes.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
        // The file goes to the same folder under the second activity's own fileNameTime.
        assertEquals("EDITED THEN BACK", new String(Files.readAllBytes(new File(folder, back.fileNameTime + ".txt").toPath()),
                StandardCharsets.UTF_8));
    }
}
