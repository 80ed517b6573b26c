/*
 * Lists the directories under .DocScanner on external storage in a ListView and routes either to
 * the folder screen or to the camera. Two parallel lists share one index: folders holds the File
 * objects that clicks resolve against, and names holds the strings the adapter shows. refresh
 * rebuilds both on every resume and after every permission answer. Storage and camera permissions
 * are requested at start and again when scan is tapped without them, and only an answer to the
 * scan request goes on to open the camera. The chosen folder and the scan mode reach the next
 * screen through TinyDB, not through intent extras.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.notifications.firebase.utils.TinyDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen: lists the document folders under .DocScanner and starts new scans.
 */
public class ExplorerHomeActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int REQUEST_START = 1;
    private static final int REQUEST_SCAN = 2;
    /**
     * Filled in step with names, so index i in one is index i in the other; the click handler
     * relies on this.
     */
    private final List<File> folders = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_home);
        setTitle(R.string.home_title);
        tinyDB = new TinyDB(this);
        ListView list = findViewById(R.id.folderList);
        list.setEmptyView(findViewById(R.id.emptyText));
        adapter = new ArrayAdapter<>(this, R.layout.item_home_folder, R.id.folderName, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes folders directly because the adapter is backed by names, and
            // refresh fills both lists in the same order.
            File folder = folders.get(position);
            tinyDB.setSubFolderPath(folder.getAbsolutePath());
            tinyDB.setSubFolderName(folder.getName());
            startActivity(new Intent(this, ExplorerSubActivity.class));
        });
        findViewById(R.id.btnScan).setOnClickListener(v -> {
            if (hasPermissions()) {
                startCamera();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_SCAN);
            }
        });
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private boolean hasPermissions() {
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private void startCamera() {
        // Clearing this flag makes the save screen create a new dated folder instead of adding
        // pages to the last opened folder.
        tinyDB.setIsFromSubFolder(false);
        startActivity(new Intent(this, CameraActivity.class));
    }

    /**
     * Lists the directories under .DocScanner by name, shown without dots as the folder screen
     * shows them.
     */
    private void refresh() {
        folders.clear();
        names.clear();
        // listFiles returns null when the directory is missing or unreadable, so a first run shows
        // the empty view instead of failing.
        File[] files = new File(Environment.getExternalStorageDirectory(), ".DocScanner").listFiles(File::isDirectory);
        if (files != null) {
            // Sorting by path gives a stable order; for names in the 'Doc yyyy-MM-dd HH-mm-ss'
            // pattern this is oldest first.
            Arrays.sort(files);
            for (File f : files) {
                folders.add(f);
                // Dots are stripped only for display, e.g. '.Receipts' shows as 'Receipts'; the
                // File kept in folders still has them.
                names.add(f.getName().replace(".", ""));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes after either request, since storage access may only just have been granted.
        refresh();
        if (requestCode == REQUEST_SCAN && hasPermissions()) {
            startCamera();
        }
    }
}
