/*
 * Picks the target folder and snapshots the shared capture lists and the ID collage on the main
 * thread, then writes the files on a worker thread. Back on the main thread, it stores the folder
 * in TinyDB, empties the shared lists and opens home with the folder screen on top. On a write
 * error it logs, shows a toast and closes, leaving the shared lists untouched.
 */
package com.evlera.cameraview.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlera.cameraview.models.BitmapModel;
import com.notifications.firebase.utils.TinyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Saves the current capture into a document folder, then shows that folder with home beneath it.
 * Pages are IMG_<stem>.jpg with their original bytes in .SRC_IMG_<stem>.jpg; an ID card is
 * COLLAGE_<x>, .ID_CARD_k_<x> and .SRC_k_.ID_CARD_k_<x> (k = 1 front, 2 back).
 */
public class SaveCollectionImagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_collection_images);
        // Only the exact extra 'id_card_activity' selects the ID-card file set; a missing or
        // different extra saves pages.
        boolean idCard = "id_card_activity".equals(getIntent().getStringExtra("ACTIVITY_STATUS"));
        TinyDB tinyDB = new TinyDB(this);
        File folder;
        // Set when the camera was opened from a folder screen; home's scan button clears it, so
        // that path makes a new folder.
        if (tinyDB.getIsFromSubFolder()) {
            folder = new File(tinyDB.getSubFolderPath());
        } else {
            folder = new File(new File(Environment.getExternalStorageDirectory(), ".DocScanner"),
                    "Doc " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()));
        }
        // Copies are taken so the worker writes a fixed set even if the shared static lists change
        // meanwhile; done clears the originals only after a successful save.
        List<BitmapModel> pages = CameraActivity.bitmapsList != null ? new ArrayList<>(CameraActivity.bitmapsList) : new ArrayList<>();
        List<byte[]> sources = CameraActivity.bytesSourceList != null ? new ArrayList<>(CameraActivity.bytesSourceList) : new ArrayList<>();
        Bitmap collage = IdCardActivity.bitmap_temp;
        new Thread(() -> {
            try {
                save(folder, idCard, pages, sources, collage);
                runOnUiThread(() -> done(tinyDB, folder));
            } catch (IOException e) {
                Log.e("SaveCollectionImages", "save failed", e);
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        }).start();
    }

    private static void save(File folder, boolean idCard, List<BitmapModel> pages, List<byte[]> sources, Bitmap collage) throws IOException {
        // An existing folder is accepted as is; mkdirs also creates .DocScanner on first use.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        // One timestamp shared by every file of this save groups their names, and the index keeps
        // pages apart, e.g. IMG_<t>_0.jpg and IMG_<t>_1.jpg.
        long time = System.currentTimeMillis();
        if (idCard) {
            String x = time + ".jpg";
            writeBitmap(new File(folder, "COLLAGE_" + x), collage);
            for (int k = 1; k <= 2; k++) {
                // k is 1-based while the lists are 0-based; with only one side captured, only the
                // front files are written.
                if (pages.size() >= k) writeBitmap(new File(folder, ".ID_CARD_" + k + "_" + x), pages.get(k - 1).getImage());
                if (sources.size() >= k) writeBytes(new File(folder, ".SRC_" + k + "_.ID_CARD_" + k + "_" + x), sources.get(k - 1));
            }
        } else {
            for (int i = 0; i < pages.size(); i++) {
                String stem = time + "_" + i;
                writeBitmap(new File(folder, "IMG_" + stem + ".jpg"), pages.get(i).getImage());
                // A page without a matching source entry is saved without a .SRC copy.
                if (i < sources.size()) writeBytes(new File(folder, ".SRC_IMG_" + stem + ".jpg"), sources.get(i));
            }
        }
    }

    private static void writeBitmap(File file, Bitmap bitmap) throws IOException {
        // A null bitmap writes no file instead of failing the whole save.
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void writeBytes(File file, byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private void done(TinyDB tinyDB, File folder) {
        // The folder screen reads the folder it shows from these keys.
        tinyDB.setSubFolderPath(folder.getAbsolutePath());
        tinyDB.setSubFolderName(folder.getName());
        if (CameraActivity.bitmapsList != null) CameraActivity.bitmapsList.clear();
        if (CameraActivity.bytesSourceList != null) CameraActivity.bytesSourceList.clear();
        Intent home = new Intent(this, ExplorerHomeActivity.class);
        // Clearing the task drops the camera and editing screens beneath; home sits at the bottom,
        // and the folder screen, listed last, goes on top.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivities(new Intent[]{home, new Intent(this, ExplorerSubActivity.class)});
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back waits for the files to be written; the screen closes itself once they are.
        Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
    }
}
