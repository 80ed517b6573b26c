/*
 * Shows the contents of one scanner sub-folder as a two-column grid of images, PDFs and text
 * files, followed by an add-page cell, and lets the user open, select, share, save to Pictures,
 * delete, or bundle images into a PDF. The folder path and name come from TinyDB. GettingFiles
 * reads the folder into imgsArray, which the adapter draws and every background task reads. The
 * checked flag on each ImgsModel entry carries the selection. Camera, gallery, share, save and
 * delete first try to show an interstitial ad; when one is shown, a pending flag holds the action
 * until the ad's close callback runs it. onResume counts the folder's files into TinyDB, and that
 * count caps how many pages camera and gallery may add.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.models.ImgsModel;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.ScreenOverlayHelper;
import com.evlera.multipleimageselect.activities.AlbumSelectActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.notifications.firebase.BlockAppCheck;
import com.notifications.firebase.utils.TinyDB;
import com.cylator.ScanImageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ExplorerSubActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Relative to the external storage root. createDir and AsyncTaskCreatePDF put
     * Environment.getExternalStorageDirectory() in front of it, so the leading and trailing
     * slashes are needed to form a valid path.
     */
    String folder_main = "/.DocScanner/";
    public static final String AppDirTemp = "/DocScanner/.Temp";
    /**
     * Name of the folder that PerformSaveToGallery creates under the public Pictures directory.
     * The leading slash is harmless because File joins it onto the parent path.
     */
    public static final String AppNameShow = "/\u0645\u0627\u0633\u062d \u0636\u0648\u0626\u064a Scan PDF Scanner";
    /**
     * TinyDB boolean key. When it is true, no ads are loaded or requested, and the per-folder page
     * limit in galleryAction and cameraAction rises from 20 to 100.
     */
    public static final String REMOVE_ADS = "REMOVE_ADS";
    AlertDialog.Builder builder;
    Context context;
    Toolbar toolbar;
    ImagsRecyclerViewAdapter imgAdapter;
    ArrayList<ImgsModel> imgsArray;
    /**
     * Positions in imgsArray of the entries that PerformDelete removed from disk. The same task
     * reads them back in onPostExecute to drop those entries from the list.
     */
    ArrayList<Integer> imgDeleteIndexArray;
    RecyclerView imgsRecyclerView;
    Uri outputFileUri;
    /**
     * Selection mode. It becomes true on a long press. While it is set, a tap toggles an entry's
     * checked flag instead of opening it, every cell shows its checkbox, and the share/save/delete
     * bar replaces the floating buttons.
     */
    Boolean longCliked = false;
    /**
     * Pending gallery action. It is set when the gallery tap shows an ad; the ad close callback
     * clears it and then runs galleryAction.
     */
    Boolean galleryPressed = false;
    /**
     * Pending camera action, set by the camera button or the add-page cell when an ad is shown,
     * and consumed by the ad close callbacks.
     */
    Boolean camPressed = false;
    /**
     * Read only by onRequestPermissionsResult for request code 1. When true, a grant goes to
     * startCamActivity; when false, it goes to selectImage.
     */
    Boolean fabPressed = false;
    /**
     * True once storage access is known to be granted. It gates createDir and the first
     * GettingFiles run in onCreate.
     */
    Boolean permissionGranted = false;
    int longClickedPos;
    /**
     * Request code for the camera-plus-storage request made in cameraAction, answered in case 1 of
     * onRequestPermissionsResult.
     */
    int PERMISSION_ALL = 1;
    ImageView imgEmptyGallery;
    TextView toolbarText, shareTxt, saveTxt, deleteTxt, progressText;
    AppCompatImageView btnCamera, btnGallery, btnBack, btn_pdf;
    /**
     * The order matters. onRequestPermissionsResult reads grantResults[0] as storage and
     * grantResults[1] as camera.
     */
    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
    Group groupBtmFloating, groupBtmNavBar;
    private RelativeLayout progressbarlay;
    TinyDB tinydb;
    private String subFolderName;
    /**
     * Fixed when the activity object is built, so every selectImage call in one instance writes to
     * the same img_<time>.jpg name.
     */
    private String currentTime = String.valueOf(System.currentTimeMillis());
    /**
     * Shared file stem for the PDF and its IMG_PDF_ thumbnail. AsyncTaskCreatePDF restarts the
     * activity afterwards, so the next PDF is made by a new instance with a new stem.
     */
    private String tempPdfFileNameTime = String.valueOf(System.currentTimeMillis());
    /**
     * True while CreateListAsynchTask or AsyncTaskCreatePDF shows its progress overlay. Back then
     * only shows a please-wait toast, unless the activity came from a result screen.
     */
    private boolean isBackPressed = false;
    /**
     * Comes from the intent extra. It hides the PDF button and the add-page cell, and back then
     * restarts ExplorerHomeActivity as a fresh task instead of finishing.
     */
    private boolean isFromResultActivity = false;
    private boolean isPdfEnabled = false;
    private boolean isShareEnabled = false;
    private boolean isDeleteEnabled = false;
    private boolean isSaveEnabled = false;
    /**
     * Counts AdMob load failures. After the first failure, neither admobInterstitialAddLoad nor
     * the close callback asks for another AdMob ad.
     */
    private int admobInterstitialErrorCounter = 0;
    /**
     * Counts Facebook interstitial errors. After the first error, no further Facebook loads are
     * requested.
     */
    private int fbInterstitialErrorCounter = 0;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private FrameLayout adContainerView;
    /**
     * Running count for GettingExisitingFiles. It is reset before and after each run, and its
     * result is stored in TinyDB as the sub-folder count.
     */
    private int totalFiles = 0;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it from TinyDB,
     * and the listing, delete and count tasks all resolve files against it.
     */
    private static String subFolderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_sub);
        // Runtime permission requests exist only above API 22. Older devices grant storage at
        // install time, so the flag is set directly. Request code 2 is answered in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                permissionGranted = true;
            }
        } else {
            permissionGranted = true;
        }
        try {
            context = this;
            tinydb = new TinyDB(context);
            progressbarlay = findViewById(R.id.progressbarlay);
            progressText = findViewById(R.id.progressText);
            groupBtmFloating = findViewById(R.id.groupBtmFloating);
            // The folder comes from TinyDB, not from intent extras. AsyncTaskCreatePDF points
            // TinyDB at the PDF folder before restarting, and that is how the restarted screen
            // opens the PDF folder.
            subFolderPath = tinydb.getSubFolderPath();
            subFolderName = tinydb.getSubFolderName();
            // The PDF and Text folders cannot take new captures, so the camera and gallery
            // floating buttons are hidden there.
            if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder")) {
                groupBtmFloating.setVisibility(View.GONE);
            }
            isFromResultActivity = getIntent().getBooleanExtra("isFromResultActivity", false);
            // The app folder and the file listing are set up here when storage access was already
            // granted, or else once the user grants it in onRequestPermissionsResult.
            if (permissionGranted) {
                createDir();
            }
            // Must run before the listeners below are attached, because it finds the views they
            // use, such as the toolbar, the buttons and the recycler view.
            init();
            ActivityCompat.invalidateOptionsMenu(ExplorerSubActivity.this);
            // Ads load only when ads are not removed and a network is available. Otherwise both
            // interstitial fields stay null, and every click handler falls straight through to its
            // action.
            if (!tinydb.getBoolean(REMOVE_ADS)) {
                if (NetworkUtil.getConnectivityStatus(context)) {
                    admobInterstitialAddLoad();
                    loadNativeAdvanceAdMain();
                }
            }
            if (permissionGranted) {
                new GettingFiles().execute("");
            }
            // Taps and long presses come through RecyclerTouchListener, not through click
            // listeners on the cells. The only exception is the add-page cell, which has its own
            // listener in the adapter.
            imgsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, imgsRecyclerView, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        // The position equal to the list size is the add-page cell, which this
                        // handler ignores.
                        if (position != imgsArray.size()) {
                            // Outside selection mode, a tap opens the entry according to its kind.
                            // Inside selection mode, the else branch toggles the entry's checked
                            // flag.
                            if (imgsArray.size() != 0 && longCliked.equals(false)) {
                                // Collages are recognised by "COLLAGE_" in their file path and
                                // open in IdCardActivity with the same extras as the other
                                // viewers.
                                if (imgsArray.get(position).getImgPathG().contains("COLLAGE_")) {
                                    Intent intent = new Intent(ExplorerSubActivity.this, IdCardActivity.class);
                                    intent.putExtra("status", "subActivity");
                                    intent.putExtra("imgPath", imgsArray.get(position).getImgPath());
                                    intent.putExtra("imgPathG", imgsArray.get(position).getImgPathG());
                                    intent.putExtra("getImgName", imgsArray.get(position).getImgName());
                                    intent.putExtra("subFolderPath", subFolderPath);
                                    Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPath());
                                    Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPathG());
                                    Log.e("getImgName", "" + imgsArray.get(position).getImgName());
                                    startActivity(intent);
                                } else {
                                    // For plain images this activity is finished before
                                    // ImagePopupActivity starts, so it is not left on the back
                                    // stack beneath the popup.
                                    if (!imgsArray.get(position).getImgPdf() && !imgsArray.get(position).getImgTxt()) {
                                        finish();
                                        Intent intent = new Intent(ExplorerSubActivity.this, ImagePopupActivity.class);
                                        intent.putExtra("imgPath", imgsArray.get(position).getImgPath());
                                        intent.putExtra("imgPathG", imgsArray.get(position).getImgPathG());
                                        intent.putExtra("getImgName", imgsArray.get(position).getImgName());
                                        intent.putExtra("subFolderPath", subFolderPath);
                                        Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPath());
                                        Log.e("EXTRA_PATH", "" + imgsArray.get(position).getImgPathG());
                                        Log.e("getImgName", "" + imgsArray.get(position).getImgName());
                                        startActivity(intent);
                                    } else if (imgsArray.get(position).getImgPdf()) {
                                        String tempFilePath = imgsArray.get(position).getImgPathG();
                                        File f = new File(tempFilePath);
                                        try {
                                            Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".provider", f);
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "application/pdf");
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Intent chooserIntent = Intent.createChooser(intent, "Open File");
                                            try {
                                                startActivity(chooserIntent);
                                            } catch (ActivityNotFoundException e) {
                                                Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(context, " " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                        }
                                    } else if (imgsArray.get(position).getImgTxt()) {

                                        String tempTxtFilePath = imgsArray.get(position).getImgPathG();
                                        try {
                                            Intent intent = new Intent(context, ScanImageActivity.class);
                                            intent.putExtra("imageUri", tempTxtFilePath);
                                            intent.putExtra("imgPath", imgsArray.get(position).getImgPath());
                                            intent.putExtra("imgPathG", imgsArray.get(position).getImgPathG());
                                            intent.putExtra("getImgName", imgsArray.get(position).getImgName());
                                            intent.putExtra("subFolderPath", subFolderPath);
                                            intent.putExtra("status", "subActivity");
                                            Log.e("FileProviderurigot", "Exception1: " + imgsArray.get(position).getImgPath());
                                            Log.e("FileProviderurigot", "Exception2: " + imgsArray.get(position).getImgPathG());
                                            Log.e("FileProviderurigot", "Exception3: " + imgsArray.get(position).getImgName());
                                            Log.e("FileProviderurigot", "Exception4: " + subFolderPath);
                                            Log.e("FileProviderurigot", "Exception5: " + subFolderPath);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(context, " " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            Log.e("ExplorerSubActivity", "Exception: " + e.getMessage());
                                        }
                                    }
                                }
                            } else {
                                // Flips the checked flag and redraws only that cell. init sets the
                                // change animation to zero length, so the checkbox updates without
                                // a flicker.
                                if (imgsArray.get(position).getImgChecked()) {
                                    imgsArray.get(position).setImgChecked(false);
                                } else {
                                    imgsArray.get(position).setImgChecked(true);
                                }
                                imgAdapter.notifyItemChanged(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    try {
                        // Enters selection mode with the pressed entry already checked. A full
                        // refresh is needed because every cell's checkbox visibility depends on
                        // longCliked.
                        longCliked = true;
                        longClickedPos = position;
                        imgsArray.get(position).setImgChecked(true);
                        groupBtmNavBar.setVisibility(View.VISIBLE);
                        findViewById(R.id.groupBtmFloating).setVisibility(View.GONE);
                        imgAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
            // The toolbar navigation icon leaves selection mode: it restores the floating buttons,
            // clears every checked flag and redraws the grid.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    longCliked = false;
                    groupBtmNavBar.setVisibility(View.GONE);
                    findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                    for (int i = 0; i < imgsArray.size(); i++) {
                        imgsArray.get(i).setImgChecked(false);
                    }
                    imgAdapter.notifyDataSetChanged();
                }
            });
            // Both capture buttons are disabled at once so a second tap cannot start another
            // launch. onResume, CreateListAsynchTask and a cancelled gallery pick turn them back
            // on.
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camPressed = true;
                    btnCamera.setEnabled(false);
                    btnGallery.setEnabled(false);
                    fabPressed = true;
                    // The AdMob ad is tried first and the Facebook ad second. If either is shown,
                    // camPressed stays true and the ad's close callback runs cameraAction. If
                    // neither is ready, the flag is cleared and the action runs now.
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                    } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                        fbInterstitialAd.show();
                    } else {
                        camPressed = false;
                        cameraAction();
                    }
                }
            });

            // This lambda replaces the activity-level listener that init set on btnGallery. It
            // follows the same ad-first pattern, with galleryPressed as the pending flag.
            btnGallery.setOnClickListener(view -> {
                galleryPressed = true;
                btnCamera.setEnabled(false);
                btnGallery.setEnabled(false);
                tinydb.setIsFromSubFolder(true);
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                        fbInterstitialAd.show();
                    } else {
                        galleryPressed = false;
                        galleryAction();
                    }
                }
            });

            // PDF creation starts directly, without an ad. The button stays disabled until
            // AsyncTaskCreatePDF re-enables it in onPostExecute.
            btn_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btn_pdf.setEnabled(false);
                    new AsyncTaskCreatePDF().execute();
                }
            });

            // Share follows the ad-first pattern. When an ad is shown, isShareEnabled makes the
            // close callback start PerformShare.
            shareTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isShareEnabled = true;
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            fbInterstitialAd.show();
                        } else {
                            isShareEnabled = false;
                            new PerformShare().execute("");
                        }
                    }

                }
            });

            // Save to gallery uses the same pattern, with isSaveEnabled as the pending flag.
            saveTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSaveEnabled = true;
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                    } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                        fbInterstitialAd.show();
                    } else {
                        isSaveEnabled = false;
                        new PerformSaveToGallery().execute("");
                    }

                }
            });

            deleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches build the same dialog with the same style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                    } else {
                        builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                    }
                    // Delete asks for confirmation first. The ad check and the pending
                    // isDeleteEnabled flag come into play only after the positive button is
                    // pressed.
                    builder.setTitle(R.string.delete_file)
                            .setMessage(R.string.sure_to_want_to_delete_file)
                            .setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isDeleteEnabled = true;
                                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                                        admobInterstitialAd.show();
                                    } else {
                                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                            fbInterstitialAd.show();
                                        } else {
                                            isDeleteEnabled = false;
                                            deleteButtonAction();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // AlertDialog creates its buttons only when the dialog is shown, so the
                    // buttons are recoloured after alert.show().
                    Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColor(R.color.selectedcolor));
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextColor(getResources().getColor(R.color.selectedcolor));
                }
            });
        } catch (Exception e) {
            // Any exception during setup is only logged, which can leave later listeners
            // unattached.
            Log.e("ExplorerSubActivity", e.getMessage());
        }
    }

    /**
     * Chooses how many images the picker may return. For example: with 12 files and ads on, the
     * limit is 8; with 12 files and ads removed, it is 20; with 85 files and ads removed, it is
     * 15. With 20 or more files and ads on, the subscription screen opens instead, with request
     * code 999. At 100 or more, a toast refuses.
     */
    private void galleryAction() {
        int subFolderCount = tinydb.getSubFolderCount();
        if (tinydb.getSubFolderCount() < 20) {
            if (!tinydb.getBoolean(REMOVE_ADS)) {
                Intent intent = new Intent(context, AlbumSelectActivity.class);
                intent.putExtra("limit", 20 - subFolderCount);
                // Request code 2000 is read in onActivityResult, which hands the picked images to
                // CreateListAsynchTask.
                startActivityForResult(intent, 2000);
            } else {
                Intent intent = new Intent(context, AlbumSelectActivity.class);
                intent.putExtra("limit", 20);
                startActivityForResult(intent, 2000);
            }

        } else {
            if (!tinydb.getBoolean(REMOVE_ADS)) {
                startActivityForResult(new Intent(context, SubscriptionActivity.class), 999);
            } else {
                if (subFolderCount < 100) {
                    int remaining = 100 - subFolderCount;
                    int limit;
                    if (remaining <= 20) {
                        limit = remaining;
                    } else {
                        limit = 20;
                    }
                    Intent intent = new Intent(context, AlbumSelectActivity.class);
                    intent.putExtra("limit", limit);
                    startActivityForResult(intent, 2000);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.cant_save_more_images), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uses the same 20 and 100 thresholds as galleryAction, but has no count to pass on. Above API
     * 22 it needs both storage and camera access, and when either is missing the request's reply
     * continues in case 1 of onRequestPermissionsResult.
     */
    private void cameraAction() {
        int subFolderCount = tinydb.getSubFolderCount();
        if (subFolderCount < 20) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasPermissions(ExplorerSubActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(ExplorerSubActivity.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    startCamActivity();
                }
            } else {
                startCamActivity();
            }
        } else {
            if (!tinydb.getBoolean(REMOVE_ADS)) {
                startActivityForResult(new Intent(context, SubscriptionActivity.class), 999);
            } else {
                if (subFolderCount < 100) {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!hasPermissions(ExplorerSubActivity.this, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(ExplorerSubActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else {
                            startCamActivity();
                        }
                    } else {
                        startCamActivity();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.cant_save_more_images), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array all return true, because nothing is checked.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The catch covers only starting the task. Failures inside PerformDelete do not reach this
     * toast.
     */
    private void deleteButtonAction() {
        try {
            new PerformDelete().execute("");
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error_while_deleting), Toast.LENGTH_SHORT).show();
            Log.e("ExplorerSubActivity", "" + e.getMessage());
        }
    }

    /**
     * Only btnBack is handled here; the PDF and gallery buttons get their own listeners in
     * onCreate. The branches mirror onBackPressed. Selection mode is left first. An idle screen
     * finishes. A result-screen entry restarts home, even while a task runs. Otherwise a
     * please-wait toast shows.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnBack:
                // Clears the from-sub-folder flag on every back tap, including when the
                // please-wait toast is the only result.
                new TinyDB(context).setIsFromSubFolder(false);
                if (longCliked) {
                    groupBtmNavBar.setVisibility(View.GONE);
                    findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                    longCliked = false;
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                    for (int i = 0; i < imgsArray.size(); i++) {
                        imgsArray.get(i).setImgChecked(false);
                    }
                    imgAdapter.notifyDataSetChanged();
                } else if (!isBackPressed && !isFromResultActivity) {
                    finish();
                } else if (isFromResultActivity) {
                    Intent intent = new Intent(context, ExplorerHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAffinity();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The adapter keeps a reference to imgsArray itself, so later removals in PerformDelete appear
     * after notifyDataSetChanged without building a new adapter.
     */
    private void setUpRecyclerView() {
        imgAdapter = new ImagsRecyclerViewAdapter(context, imgsArray);
        imgsRecyclerView.setAdapter(imgAdapter);
    }

    /**
     * super.onBackPressed is never called, so leaving the screen happens only through finish or
     * the home restart. For example, with isBackPressed true and isFromResultActivity false, back
     * only shows the toast.
     */
    @Override
    public void onBackPressed() {
        new TinyDB(context).setIsFromSubFolder(false);
        if (longCliked) {
            groupBtmNavBar.setVisibility(View.GONE);
            findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
            longCliked = false;
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            for (int i = 0; i < imgsArray.size(); i++) {
                imgsArray.get(i).setImgChecked(false);
            }
            imgAdapter.notifyDataSetChanged();
        } else if (!isBackPressed && !isFromResultActivity) {
            finish();
        } else if (isFromResultActivity) {
            Intent intent = new Intent(context, ExplorerHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Finds the views, sets up the two-column grid and toolbar, and hides the selection bar.
     */
    private void init() {
        adContainerView = findViewById(R.id.ad_view_container);
        imgsRecyclerView = findViewById(R.id.imgsRecyclerView);
        imgEmptyGallery = findViewById(R.id.imgEmptyGallery);
        imgsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // A zero change duration removes the default cross-fade when notifyItemChanged toggles a
        // single checkbox.
        Objects.requireNonNull(imgsRecyclerView.getItemAnimator()).setChangeDuration(0);
        // The grid stays invisible until GettingFiles finds at least one entry.
        imgsRecyclerView.setVisibility(View.INVISIBLE);
        shareTxt = findViewById(R.id.shareTxt);
        saveTxt = findViewById(R.id.saveTxt);
        deleteTxt = findViewById(R.id.deleteTxt);
        groupBtmNavBar = findViewById(R.id.groupBtmNavBar);
        btnCamera = findViewById(R.id.btnCamera);
        btnGallery = findViewById(R.id.btnGallery);
        btn_pdf = findViewById(R.id.btn_pdf);
        btnBack = findViewById(R.id.btnBack);
        // onCreate replaces the listeners set here on btn_pdf and btnGallery after init returns,
        // so btnBack is the only view that reaches onClick(View).
        btn_pdf.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        toolbarText = findViewById(R.id.toolbarText);
        toolbar = findViewById(R.id.toolbar);
        groupBtmNavBar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // In result-screen mode the PDF button is hidden from the start; onResume hides it again
        // for the PDF and Text folders.
        if (isFromResultActivity) {
            btn_pdf.setVisibility(View.GONE);
        }
        // replace removes every dot, so ".PDF Folder" is shown as "PDF Folder".
        toolbarText.setText(subFolderName.replace(".", "").toString());
        new BlockAppCheck(getApplicationContext()).check();
    }

    /**
     * Targets half the screen height. For example, a 2400-pixel-high display gives a required size
     * of 1200. That value is also written into PicturePreviewActivity's static REQUIRED_SIZE. On
     * any exception the result is null, and the caller still wraps it in a BitmapModel.
     */
    public Bitmap getBitmap(Uri uri) {
        Bitmap tempBitmap = null;
        try {
            PicturePreviewActivity.REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;
            tempBitmap = decodeUri(context, uri, PicturePreviewActivity.REQUIRED_SIZE);
            Log.e("Bitmap:", "Returned");
            if (tempBitmap != null) {
                Log.e("Bitmap2:", "Returned");
            }
            return tempBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempBitmap;
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds; the second decodes with a
     * power-of-two sample size. The stream is opened twice because the bounds pass consumes the
     * first one; each is closed after its pass. Halving continues only while both halved sides
     * stay at or above requiredSize. For
     * example, a 4000x3000 source with requiredSize 1000 gives scale 2 and a 2000x1500 bitmap,
     * because one more halving would bring the height to 750.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // When the bounds pass fails, BitmapFactory reports -1 for both sides. Halving -1 gives 0,
        // which is below any positive required size, so the loop stops at scale 1.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    /**
     * Builds a chooser that uses gallery pick as its main intent and adds every installed camera
     * activity as an extra entry. Each camera intent is aimed at one activity and told to write to
     * img_<currentTime>.jpg in public Pictures. That file URI is also stored in TinyDB under
     * "URI".
     */
    private void selectImage() {
        final String fName = "img_" + currentTime + ".jpg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fName);
        outputFileUri = Uri.fromFile(file);
        if (outputFileUri != null) {
            tinydb.putString("URI", String.valueOf(outputFileUri));
        }
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intentGett = new Intent(captureIntent);
            // The explicit component makes each chooser entry start that exact camera activity
            // instead of resolving again.
            intentGett.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentGett.setPackage(packageName);
            if (outputFileUri != null) {
                intentGett.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            cameraIntents.add(intentGett);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, context.getResources().getString(R.string.select_source));
        // EXTRA_INITIAL_INTENTS shows the camera entries alongside the pick targets. The result
        // comes back with request code 1.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2000) {

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // AlbumSelectActivity returns its picks under "images". The list goes to
                    // CreateListAsynchTask, which decodes the images off the UI thread.
                    ArrayList<com.evlera.multipleimageselect.models.Image> imageArrayList = data.getParcelableArrayListExtra("images");
                    new CreateListAsynchTask().execute(imageArrayList);
                }
            }
            // On cancel no task runs to re-enable the capture buttons, so it happens here.
            if (resultCode == RESULT_CANCELED) {
                btnCamera.setEnabled(true);
                btnGallery.setEnabled(true);
            }
        }

        // Request code 999 is the subscription screen. "subscribed" recreates the activity so the
        // ad state and page limits are read again from TinyDB.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String val = data.getStringExtra("GOT_RESULT");
                    if (val.equals("subscribed")) {
                        recreate();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Turns the gallery picks into the data the capture flow uses. For each image it adds the raw
     * file bytes to CameraActivity.bytesSourceList and a decoded bitmap to
     * CameraActivity.bitmapsList. It then opens the single-page preview or the multi-page
     * collection screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateListAsynchTask extends AsyncTask<ArrayList<com.evlera.multipleimageselect.models.Image>, Void, Void> {

        @Override
        protected Void doInBackground(ArrayList<com.evlera.multipleimageselect.models.Image>... imageArrayList) {
            // Only the first vararg element is read; onActivityResult passes exactly one list.
            for (int i = 0; i < imageArrayList[0].size(); i++) {
                Log.e("imageArrayListpath", "" + imageArrayList[0].get(i).path);
                CameraActivity.bytesSourceList.add(fullyReadFileToBytes(imageArrayList[0].get(i).path));
                CameraActivity.bitmapsList.add(new BitmapModel(getBitmapResized(imageArrayList[0].get(i).path)));

            }
            Log.e("imageArrayListsize", "" + imageArrayList[0].size());
            Log.e("bytesSourceListsize", "" + CameraActivity.bytesSourceList.size());
            Log.e("bitmapsListsize", "" + CameraActivity.bitmapsList.size());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbarlay.setVisibility(View.VISIBLE);
            // Locks back navigation to the please-wait toast while the overlay is up. The static
            // lists are replaced here, on the UI thread, before the background fill starts, so
            // data from an earlier capture is discarded.
            isBackPressed = true;
            CameraActivity.bytesSourceList = new ArrayList<>();
            CameraActivity.bitmapsList = new ArrayList<>();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            btnCamera.setEnabled(true);
            btnGallery.setEnabled(true);
            progressbarlay.setVisibility(View.GONE);
            isBackPressed = false;
            // Exactly one entry in both lists opens PicturePreviewActivity. Any other count opens
            // CollectionImagesActivity, including zero: one pick goes to the preview, while three
            // picks or none go to the collection screen.
            if (CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
                Intent intent = new Intent(context, PicturePreviewActivity.class);
                intent.putExtra("FLAG_STATUS", "gallery");
                intent.putExtra("FLAG_ALLOW", "allow");
                ExplorerSubActivity.this.startActivity(intent);
            } else {
                Intent intent = new Intent(context, CollectionImagesActivity.class);
                intent.putExtra("FLAG_STATUS", "gallery");
                ExplorerSubActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Sizes the buffer from File.length() cast to int and fills it with one read call. A missing
     * file has length 0, and the FileNotFoundException is caught, so the result is an empty array.
     * Other IOExceptions return the array as far as it was filled.
     */
    byte[] fullyReadFileToBytes(String absoluteFileUri) {
        File f = new File(absoluteFileUri);
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Decodes the file at full resolution, with no sampling, and returns a scaled copy at the same
     * width and height.
     */
    private Bitmap getBitmapResized(String pathFile) {
        File imgFile = new File(pathFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap readImgFile = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        return Bitmap.createScaledBitmap(readImgFile, readImgFile.getWidth(), readImgFile.getHeight(), true);
    }

    /**
     * Replaces everything from the last dot onward, so the new extension must include its dot:
     * "scan.jpg" with ".pdf" gives "scan.pdf". A name with no dot makes substring throw.
     */
    public static File changeExtension(File f, String newExtension) {
        int i = f.getName().lastIndexOf('.');
        String name = f.getName().substring(0, i);
        return new File(f.getParent() + "/" + name + newExtension);
    }

    /**
     * mkdirs also creates missing parents. Its result is ignored, so a failure shows up only when
     * files are later written there.
     */
    private void createDir() {
        File file = new File(Environment.getExternalStorageDirectory() + folder_main);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Sets the from-sub-folder flag so screens later in the capture flow can see where the capture
     * started.
     */
    private void startCamActivity() {
        startActivity(new Intent(this, CameraActivity.class));
        tinydb.setIsFromSubFolder(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 2 comes from onCreate. A grant does the setup that onCreate skipped: it
            // creates the app folder and starts the first listing.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    createDir();
                    new GettingFiles().execute("");
                } else {
                    permissionGranted = false;
                    Toast.makeText(this, context.getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Request code 1 comes from cameraAction. It needs both storage (index 0) and camera
            // (index 1). An empty result array, as from an interrupted request, counts as a
            // denial.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (fabPressed) {
                        startCamActivity();
                    } else {
                        selectImage();
                    }
                } else {
                    Toast.makeText(this, context.getResources().getString(R.string.permission_demnied_camera), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
        }
    }

    //Create PDF here, one A4 page per bitmap
    public void createPdf(File file, List<BitmapModel> bitmapsList) {
        Document document;
        PdfWriter pdfWriter;
        if (bitmapsList != null) {
            File mFile = null;
            try {
                // create a new document
                mFile = new File(file + "/" + tempPdfFileNameTime + ".pdf");
                FileOutputStream fileOutputStream = new FileOutputStream(mFile);
                float margin = 50.0f;
                document = new Document(PageSize.A4, margin, margin, margin, margin);
                //create pdfwriter instance
                pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
                //open document
                document.open();
                for (int i = 0; i < bitmapsList.size(); i++) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapsList.get(i).getImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
                    //convert bitmap to com.itextpdf.text.Image
                    Image image = Image.getInstance(stream.toByteArray());
                    //scaled image to PageSize A4
                    image.scaleToFit(PageSize.A4);
                    //set image to the center of the page
                    image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2, (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                    // Each image is scaled to fit the whole A4 page and placed at an absolute,
                    // centred position, which ignores the 50-point margins. iText skips newPage on
                    // a page that is still empty, so the last image leaves no blank page.
                    document.add(image);
                    // add new page for a new image
                    document.newPage();
                }
                if (document != null) {
                    document.close();
                }
                Log.e("ExplorerSubActivity", "After alertdialogue.show, and before promptfornextaction");
                Log.e("ExplorerSubActivity", "prompt for next action has completed");

            } catch (DocumentException e) {
                e.printStackTrace();
                mFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                mFile.delete();
            }

        }
    }

    /**
     * Decodes the checked images, or every entry when none is checked, and writes two files into
     * ".PDF Folder": the first page as IMG_PDF_<stem>.jpg and the whole set as <stem>.pdf.
     * GettingFiles later pairs the two by that stem. TinyDB is pointed at the PDF folder, and
     * onPostExecute restarts the activity, which then lists the PDF folder.
     */
    private class AsyncTaskCreatePDF extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            List<BitmapModel> bitmapsList = new ArrayList<BitmapModel>();
            bitmapsList.clear();
            boolean noneSelected = true;
            // Checked entries use their real file path, getImgPathG. noneSelected ends true only
            // when nothing was checked.
            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    noneSelected = false;
                    String path = imgsArray.get(i).getImgPathG();
                    Log.e("imgesArrayList:", "Returned " + path + " : " + imgsArray.get(i).getImgChecked());
                    Uri uri = Uri.parse("file://" + path);
                    // getBitmap returns null when a file cannot be decoded, and the null is still
                    // added, so the list length equals the number of entries used.
                    Bitmap bitmap = getBitmap(uri);
                    bitmapsList.add(new BitmapModel(bitmap));
                    Log.e("imgsArraysize1:", "Returned " + bitmapsList.size());

                }
            }
            // nothing checked: use every image in the folder
            if (noneSelected) {
                for (int i = 0; i < imgsArray.size(); i++) {
                    String path = imgsArray.get(i).getImgPath();
                    Uri uri = Uri.parse("file://" + path);
                    Bitmap bitmap = getBitmap(uri);
                    bitmapsList.add(new BitmapModel(bitmap));
                }
            }
            Log.e("imgsArraysize2:", "Returned " + bitmapsList.size());
            // The repeated slash between the storage root and folder_main is collapsed by File's
            // path normalisation.
            File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/" + folder_main, ".PDF Folder");
            // Writing the PDF folder into TinyDB here is what makes the restarted activity in
            // onPostExecute open that folder.
            tinydb.setSubFolderPath(pdfFolder.getAbsolutePath());
            tinydb.setSubFolderName(".PDF Folder");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdirs();
            }
            try {
                // The thumbnail is written only when the first page decoded. GettingFiles builds
                // each PDF's thumbnail path from the PDF name whether or not the file exists.
                if (bitmapsList.size() > 0) {
                    if (bitmapsList.get(0) != null) {
                        if (bitmapsList.get(0).getImage() != null) {
                            File file = new File(pdfFolder + File.separator + "IMG_PDF_" + tempPdfFileNameTime + ".jpg");
                            FileOutputStream out = new FileOutputStream(file);
                            bitmapsList.get(0).getImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
                            //100 means no compression, the lower you go, the stronger the compression
                            out.flush();
                            out.close();
                            // These broadcasts ask the media scanner to index the Pictures
                            // directory, or the whole storage root on older releases, and then the
                            // thumbnail file itself.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(new File("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("EffectsActivity", "" + e.getMessage());
            }
            Document document;
            PdfWriter pdfWriter;
            // With no page, no PDF file is made at all.
            if (bitmapsList.size() > 0) {
                File mFile = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // create a new document
                    // The PDF uses the same tempPdfFileNameTime stem as the thumbnail written
                    // above.
                    mFile = new File(pdfFolder + "/" + tempPdfFileNameTime + ".pdf");
                    fileOutputStream = new FileOutputStream(mFile);
                    float margin = 50.0f;
                    document = new Document(PageSize.A4, margin, margin, margin, margin);
                    //create pdfwriter instance
                    pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
                    //open document
                    document.open();
                    if (bitmapsList.size() > 0) {
                        for (int i = 0; i < bitmapsList.size(); i++) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmapsList.get(i).getImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
                            //convert bitmap to com.itextpdf.text.Image
                            Image image = Image.getInstance(stream.toByteArray());
                            //scaled image to PageSize A4
                            image.scaleToFit(PageSize.A4);
                            //set image to the center of the page
                            image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2, (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                            // Worked placement: A4 is 595 by 842 points. A 1000 by 2000 image is
                            // scaled by min(595/1000, 842/2000) = 0.421 to about 421 by 842, then
                            // placed at x = (595 - 421) / 2 = 87 and y = 0. It fills the height
                            // and is centred horizontally.
                            document.add(image);
                            // add new page for a new image
                            document.newPage();
                        }
                        if (document != null) {
                            document.close();
                        }
                        Log.e("ExplorerSubActivity", "After alertdialogue.show, and before promptfornextaction");
                        Log.e("ExplorerSubActivity", "prompt for next action has completed");
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                    mFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    mFile.delete();
                } finally {
                    // document.close() has closed the stream already, unless adding a page failed.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message depends on the total number of entries, not the checked ones. Six
            // entries with one checked still get the takes-time text.
            if (imgsArray.size() > 5) {
                progressText.setText(R.string.creating_pdf_takes_time);
            } else {
                progressText.setText(R.string.creating_pdf);
            }
            progressbarlay.setVisibility(View.VISIBLE);
            isBackPressed = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            btn_pdf.setEnabled(true);
            progressbarlay.setVisibility(View.GONE);
            isBackPressed = false;
            // The extras are attached, but onCreate reads the folder from TinyDB instead.
            // CLEAR_TOP together with finish leaves only the new instance.
            Intent intent = new Intent(context, ExplorerSubActivity.class);
            intent.putExtra("subFolderPath", subFolderPath);
            intent.putExtra("subFolderName", subFolderName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds imgsArray from disk in three passes. The image pass comes first, PDFs are appended
     * after the images, and text files after those. Within each pass the order is whatever
     * listFiles returns, and ids restart at zero for each kind.
     */
    private class GettingFiles extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.getting_images));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            ImgsModel model;
            String[] extensions = new String[]{"jpg", "png", "bmp"};
            String[] ExtensionImgsPdf = new String[]{"pdf"};
            String[] txtExtensions = new String[]{"txt"};
            // A new list is assigned on the background thread. The adapter built in onPostExecute
            // is the first to see it.
            imgsArray = new ArrayList<>();
            File directory = new File(subFolderPath);
            // A missing path or a non-directory leaves the list empty, so onPostExecute shows the
            // empty-gallery image.
            if (directory.isDirectory()) {
                File[] files = directory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        for (String extension : extensions) {
                            if (name.endsWith("." + extension)) {
                                // PDF and text thumbnails and ID-card parts are rejected here. For
                                // example, "IMG_1.jpg" passes, "IMG_PDF_T.jpg" and
                                // ".ID_CARD_1_x.jpg" fail, and ".SRC_IMG_1.jpg" passes the filter
                                // but is dropped below.
                                if (!name.startsWith("IMG_PDF_") && !name.startsWith("IMG_TXT_") && !name.startsWith(".ID_CARD_")) {
                                    return (true);
                                }
                            }
                        }
                        return (false);
                    }
                });
                int i = 0;
                for (File file : files) {

                    try {
                        Log.e("ImgsModel", "" + file.getName());
                        model = new ImgsModel();
                        model.setImgPathG(file.getAbsolutePath());
                        model.setImgPath(file.getAbsolutePath());
                        model.setImgName(file.getName());
                        model.setImgPdf(false);
                        model.setImgTxt(false);
                        model.setImgChecked(false);
                        // The id counter also advances for the .SRC_ files that are skipped, so
                        // image ids can have gaps.
                        model.setId(i);
                        // Hidden source copies share the folder with their edited images and are
                        // kept out of the grid.
                        if (!file.getName().contains(".SRC_")) {
                            imgsArray.add(model);
                        }
                        i++;
                    } catch (Exception e) {
                        Log.e("ExplorerSubActivity", "" + e.getMessage());
                    }

                }
                // Starting at the list size, each add(j, model) appends, so PDFs follow all
                // images.
                int j = imgsArray.size();
                //fetching pdf files
                File[] filesImgsPdf = directory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        for (String extension : ExtensionImgsPdf) {
                            if (name.endsWith("." + extension)) {
                                return (true);
                            }
                        }
                        return (false);
                    }
                });
                int pdfId = 0;
                for (File file : filesImgsPdf) {
                    try {
                        // Locale.ENGLISH keeps the date digits and format fixed whatever the
                        // device locale is.
                        SimpleDateFormat sdf_my_date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        Date date_my_date = new Date(file.lastModified());
                        File f = new File(subFolderPath);
                        String imageName = file.getName();
                        // The stem ends at the first dot: "T.pdf" gives "T" and the thumbnail
                        // IMG_PDF_T.jpg, while "a.b.pdf" gives "a" and IMG_PDF_a.jpg.
                        imageName = imageName.substring(0, imageName.indexOf("."));
                        String imgPath = f + File.separator + "IMG_PDF_" + imageName + ".jpg";
                        String imgPathPic = "file://" + imgPath;
                        model = new ImgsModel();
                        model.setId(pdfId);
                        model.setImgPathG(file.getAbsolutePath());
                        model.setImgPath(imgPathPic);
                        model.setImgPdf(true);
                        model.setImgDate(sdf_my_date.format(date_my_date).toString() + "");
                        model.setImgTxt(false);
                        model.setImgChecked(false);
                        model.setImgPathGG(imgPath);


                        Log.e("getMessage", "thumbUriPic:  " + imgPathPic);
                        imgsArray.add(j, model);

                        pdfId++;
                        j = j + 1;

                    } catch (Exception e) {
                        Log.e("e.getMessage", "" + e.getMessage());
                    }

                }

                //fetching text files

                int k = imgsArray.size();
                File[] txtFiles = directory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        for (String extension : txtExtensions) {
                            if (name.endsWith("." + extension)) {
                                return (true);
                            }
                        }
                        return (false);
                    }
                });
                int txtId = 0;
                for (File file : txtFiles) {
                    try {

                        SimpleDateFormat sdf_my_date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        Date date_my_date = new Date(file.lastModified());
                        File f = new File(subFolderPath);

                        String imageName = file.getName();
                        // Text files use the same scheme with the IMG_TXT_ prefix: "note.txt" is
                        // shown with the thumbnail IMG_TXT_note.jpg.
                        String imgPath = f + File.separator + "IMG_TXT_" + imageName.substring(0, imageName.indexOf(".")) + ".jpg";
                        String imgPathText = "file://" + imgPath;
                        model = new ImgsModel();
                        model.setId(txtId);
                        model.setImgPathG(file.getAbsolutePath());
                        model.setImgPath(imgPathText);
                        model.setImgName(file.getName());
                        model.setImgTxt(true);
                        model.setImgPdf(false);
                        model.setImgChecked(false);
                        model.setImgPathGG(imgPath);
                        model.setImgDate(sdf_my_date.format(date_my_date).toString() + "");
                        imgsArray.add(k, model);
                        txtId++;
                        k = k + 1;

                    } catch (Exception e) {
                        Log.e("ExplorerSubActivity", "" + e.getMessage());
                    }

                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // A fresh adapter is made on every run because the background pass replaced the list
            // object the previous adapter held.
            if (imgsArray.size() > 0) {
                imgEmptyGallery.setVisibility(View.GONE);
                imgsRecyclerView.setVisibility(View.VISIBLE);
                setUpRecyclerView();
            } else {
                imgsRecyclerView.setVisibility(View.INVISIBLE);
                imgEmptyGallery.setVisibility(View.VISIBLE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Positions are adapter positions from getChildAdapterPosition, which can be
     * RecyclerView.NO_POSITION (-1) for a child that is being removed.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the grid into tap and long-press callbacks. Returning true from
     * onSingleTapUp is what makes the detector report a tap. onInterceptTouchEvent always returns
     * false, so scrolling and child views still receive every event.
     */
    private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ExplorerSubActivity.ClickListener clicklistener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ExplorerSubActivity.ClickListener clicklistener) {
            this.clicklistener = clicklistener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                public void onLongPress(MotionEvent e) {
                    // The long press is resolved to the child under the finger at the moment the
                    // press fires.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clicklistener != null) {
                        clicklistener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The tap fires only when a child is under the touch, a listener is set, and the
            // gesture detector recognised the event as a completed tap.
            if (!(child == null || this.clicklistener == null || !this.gestureDetector.onTouchEvent(e))) {
                this.clicklistener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Draws one cell per entry plus a trailing add-page cell. Entry cells show the thumbnail, a
     * kind tag, and either a page number or a date.
     */
    public class ImagsRecyclerViewAdapter extends RecyclerView.Adapter<ImagsRecyclerViewAdapter.ViewHolder> {
        private ArrayList<ImgsModel> mDataArray;
        /**
         * Page number for the cell being bound: position + 1. Because images come first in the
         * list, the numbers follow image order.
         */
        private int pos;

        ImagsRecyclerViewAdapter(Context context, ArrayList<ImgsModel> dataArraysArray) {
            mDataArray = dataArraysArray;
        }

        @Override
        public int getItemViewType(int position) {
            // Layout ids double as view types, so onCreateViewHolder can inflate the layout from
            // the type alone.
            return (position == mDataArray.size() ? R.layout.recycler_button : R.layout.grid_item_layout);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == R.layout.grid_item_layout) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_button, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            if (position == mDataArray.size()) { // Add page button click

                // The add-page cell is hidden in the PDF and Text folders and in result-screen
                // mode, matching the hidden floating buttons.
                if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder") || isFromResultActivity) {
                    holder.rl_add_page.setVisibility(View.GONE);
                }
                // Uses the same ad-first pattern as the camera button, with camPressed as the
                // pending flag, but without disabling the buttons.
                holder.rl_add_page.setOnClickListener(view -> {
                    camPressed = true;
                    fabPressed = true;
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                    } else {
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            fbInterstitialAd.show();
                        } else {
                            camPressed = false;
                            cameraAction();
                        }
                    }
                });
            } else {
                pos = position;
                String imgPath = mDataArray.get(position).getImgPath();
                Glide.with(ExplorerSubActivity.this)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(holder.imageview);
                Log.e("getfilePath", "" + imgPath);
                pos = pos + 1;
                holder.imgCheckbox.setChecked(mDataArray.get(position).getImgChecked());
                if (mDataArray.get(position).getImgPdf()) {
                    holder.tagText.setText("PDF");
                    holder.tagText.setTextColor(Color.WHITE);
                    holder.tagText.setBackground(getDrawable(R.drawable.slanted));
                    holder.txtNo.setText(mDataArray.get(position).getImgDate());
                } else if (mDataArray.get(position).getImgTxt()) {
                    holder.tagText.setText("Text");
                    holder.tagText.setTextColor(Color.WHITE);
                    holder.tagText.setBackground(getDrawable(R.drawable.slanted_txt));
                    holder.txtNo.setText(mDataArray.get(position).getImgDate());
                } else {
                    holder.tagText.setVisibility(View.GONE);
                    // Zero-pads to two digits: 1 becomes "01", 12 stays "12", and 100 prints as
                    // "100".
                    DecimalFormat df = new DecimalFormat("00");
                    holder.txtNo.setText(df.format(pos));
                }

                // Checkbox visibility follows selection mode, which is why entering or leaving
                // that mode refreshes the whole grid.
                if (longCliked) {
                    holder.imgCheckbox.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheckbox.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the add-page cell, so an empty folder still has one cell.
            return mDataArray.size() + 1;
        }


        /**
         * One holder type serves both layouts. Ids missing from the inflated layout leave those
         * fields null: rl_add_page in grid cells, and the thumbnail views in the button cell.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageview;
            TextView txtNo, tagText;
            CheckBox imgCheckbox;
            CardView rl_add_page;

            ViewHolder(View itemView) {
                super(itemView);
                imageview = itemView.findViewById(R.id.thumb);
                txtNo = itemView.findViewById(R.id.imgNo);
                imgCheckbox = itemView.findViewById(R.id.deleteCheckbox);
                tagText = itemView.findViewById(R.id.tagText);
                rl_add_page = itemView.findViewById(R.id.rl_add_page);
            }
        }
    }

    /**
     * Deletes the files behind every checked entry in the background and then removes those
     * entries from the grid. For each entry it removes the file itself, its hidden source or
     * ID-card companions, and its thumbnail.
     */
    private class PerformDelete extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.deleting));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            File imageFile;
            // Indices of checked entries are collected during the scan and removed from the list
            // only in onPostExecute, on the UI thread that the adapter reads it from.
            imgDeleteIndexArray = new ArrayList<>();
            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    imgDeleteIndexArray.add(i);
                    // For PDF and text entries ImgPathG is the document, and for images it is the
                    // image file.
                    String pathG = imgsArray.get(i).getImgPathG();
                    imageFile = new File(pathG);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    Log.d("getImgName", "getImgName: " + subFolderName + " : " + subFolderPath + " : " + imgsArray.get(i).getImgName());
                    File srcFile;
                    String strImgName = imgsArray.get(i).getImgName();
                    // In the PDF and Text folders the source path is just the entry's own name.
                    // Elsewhere modifyfileName maps it to its hidden source copy.
                    if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder")) {
                        srcFile = new File(subFolderPath + File.separator + "" + strImgName);

                    } else {
                        srcFile = new File(subFolderPath + File.separator + "" + modifyfileName(strImgName));
                    }
                    Log.d("srcFile", "getImgName: " + srcFile.getAbsolutePath());
                    if (srcFile.exists()) {
                        srcFile.delete();
                    }

                    // Thumbnail removal runs inside its own try with an empty catch, so a missing
                    // or unusable thumbnail path does not stop the remaining deletions.
                    try {
                        File imgPathpdf = new File(imgsArray.get(i).getImgPathGG());
                        if (imgPathpdf.exists()) {
                            imgPathpdf.delete();
                        }
                    } catch (Exception e) {

                    }
                }
            }
            return "";
        }

        /**
         * "IMG_x.jpg" maps to ".SRC_IMG_x.jpg". For "COLLAGE_x.jpg" it deletes ".ID_CARD_1_x.jpg",
         * ".ID_CARD_2_x.jpg", ".SRC_1_.ID_CARD_1_x.jpg" and ".SRC_2_.ID_CARD_2_x.jpg", then
         * returns the name unchanged. Any other name is returned as is.
         */
        private String modifyfileName(String strImgName) {
            if (strImgName.startsWith("IMG_")) {
                strImgName = strImgName.replaceFirst("IMG_", ".SRC_" + "IMG_");
            } else if (strImgName.startsWith("COLLAGE_")) {
                // substring(8) drops exactly the eight characters of "COLLAGE_", leaving the id
                // shared with the ID-card part files.
                String collage_FileId = strImgName.substring(8);
                Log.d("COLLAGE_FILE", collage_FileId);
                for (int i = 1; i < 3; i++) {
                    File id_card_file = new File(subFolderPath + File.separator +
                            ".ID_CARD_" + i + "_" + collage_FileId);
                    Log.d("ID_CARD_FILE", String.valueOf(id_card_file));
                    if (id_card_file.exists()) {
                        id_card_file.delete();
                    }

                    File srcImgFileOfIdCard = new File(subFolderPath + File.separator +
                            ".SRC_" + i + "_" + ".ID_CARD_" + i + "_" + collage_FileId);
                    Log.d("SRC_ID_CARD_FILE", String.valueOf(srcImgFileOfIdCard));

                    if (srcImgFileOfIdCard.exists()) {
                        srcImgFileOfIdCard.delete();
                    }
                }
            }
            return strImgName;
        }

        @Override
        protected void onPostExecute(String s) {
            // remove from the end so earlier indices stay valid
            Collections.sort(imgDeleteIndexArray, Collections.reverseOrder());
            // Each Integer is unboxed, so this calls remove(int index), not remove(Object).
            // Removing in descending order keeps the remaining indices pointing at the right
            // entries.
            for (int i : imgDeleteIndexArray) {
                imgsArray.remove(i);
            }
            imgAdapter.notifyDataSetChanged();

            int deleteImages = imgDeleteIndexArray.size();

            // Selection mode is left only when something was deleted. With nothing checked, the
            // screen stays in selection mode and shows the hint toast.
            if (longCliked && deleteImages != 0) {
                groupBtmNavBar.setVisibility(View.GONE);
                findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                longCliked = false;
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            }
            if (deleteImages == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.select_atleast_one_file), Toast.LENGTH_SHORT).show();
            } else if (deleteImages == 1) {
                Toast.makeText(context, deleteImages + context.getResources().getString(R.string.deleted_file_success), Toast.LENGTH_SHORT).show();
            } else if (deleteImages > 1) {
                Toast.makeText(context, deleteImages + context.getResources().getString(R.string.deleted_file_success), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
            // When offline, onResume is called directly. That re-enables the buttons and starts
            // GettingExisitingFiles, so the stored page count reflects the deletions.
            if (!NetworkUtil.getConnectivityStatus(context)) {
                onResume();
            }
        }
    }

    /**
     * Copies every checked entry except PDFs, text files included, into the AppNameShow folder
     * under public Pictures. Each copy keeps its file name, so a copy with the same name
     * overwrites the earlier one. The three flags record what happened, and onPostExecute picks a
     * toast from them.
     */
    private class PerformSaveToGallery extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        Boolean isSelected = false;
        Boolean isPdf = false;
        Boolean isFailed = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.saving));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            if (!ExplorerSubActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppNameShow);
            if (!f.exists()) {
                f.mkdirs();
            }
            File checkFileExists;
            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    isSelected = true;
                    if (!imgsArray.get(i).getImgPdf()) {
                        String pathG = imgsArray.get(i).getImgPathG();
                        checkFileExists = new File(pathG);
                        try {
                            File src = new File(pathG);
                            File dst = new File(f + File.separator + checkFileExists.getName());
                            InputStream in = new FileInputStream(src);
                            OutputStream out = new FileOutputStream(dst);
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies in 1 KB chunks. read returns -1 at the end of the file, which
                            // ends the loop.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.close();
                            // Each copy is handed to the media scanner so gallery apps can list
                            // it. The callback only logs.
                            MediaScannerConnection.scanFile(context,
                                    new String[]{dst.toString()},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        } catch (Exception e) {
                            isFailed = true;
                            Log.e("ExplorerSubActivity", e.getMessage());
                        }

                    } else {
                        isPdf = true;
                    }

                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The PDF notice is shown in addition to the result toast below.
            if (isPdf) {
                Toast.makeText(context, R.string.gallery_not_show_pdf_file, Toast.LENGTH_SHORT).show();
            }
            // After any save, selection mode ends and every checked flag is cleared.
            if (longCliked) {
                groupBtmNavBar.setVisibility(View.GONE);
                findViewById(R.id.groupBtmFloating).setVisibility(View.VISIBLE);
                longCliked = false;
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                for (int i = 0; i < imgsArray.size(); i++) {
                    imgsArray.get(i).setImgChecked(false);
                }
                imgAdapter.notifyDataSetChanged();
            }
            // A failed copy shows the failure. Otherwise the success toast shows only when
            // something was checked and no PDF was among it; every other outcome shows the
            // select-one hint.
            if (isFailed) {
                Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
            } else if (isSelected && isPdf.equals(false)) {
                Toast.makeText(context, R.string.file_saved_galleryy_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.select_atleast_one_file, Toast.LENGTH_SHORT).show();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class PerformShare extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        String mimeType;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.sharing));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            if (!ExplorerSubActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            for (int i = 0; i < imgsArray.size(); i++) {
                if (imgsArray.get(i).getImgChecked()) {
                    String pathG = imgsArray.get(i).getImgPathG();
                    File imageFileShare = new File(pathG);
                    Uri imageUriShare = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileShare);
                    uriArrayList.add(imageUriShare);
                    // One kind keeps its own type; a mix of kinds is shared as */*.
                    String type = imgsArray.get(i).getImgPdf() ? "application/pdf" : imgsArray.get(i).getImgTxt() ? "text/plain" : "image/*";
                    mimeType = mimeType == null || mimeType.equals(type) ? type : "*/*";
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // With nothing checked, no chooser opens and a hint toast shows instead.
            if (uriArrayList.size() > 0) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                // The read grant lets the receiving app open the content URIs.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(mimeType);
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_photo)));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.select_atleast_one_pic), Toast.LENGTH_SHORT).show();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Creates the AdMob interstitial and its listener, then makes the first load unless a load has
     * already failed. The close callback runs whichever pending actions are set, clearing each
     * flag before running it. A failed load increments the counter and falls back to the Facebook
     * interstitial.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.d("ExplorerSubActivity", "onAdClosed");
                if (isPdfEnabled) { // pending pdf creation
                    isPdfEnabled = false;
                    if (imgsArray != null && imgsArray.size() > 0) {
                        new AsyncTaskCreatePDF().execute();
                    } else {
                        Toast.makeText(context, R.string.no_file_selected, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The next ad is preloaded after each close, unless an earlier AdMob load
                    // failed.
                    if (admobInterstitialErrorCounter < 1) {
                        requestAdmobInterstitial(); // load the next ad once this one is closed
                    }
                    if (isShareEnabled) {
                        isShareEnabled = false;
                        new PerformShare().execute(""); // pending share
                    }
                    if (isDeleteEnabled) { // pending delete
                        isDeleteEnabled = false;
                        deleteButtonAction();
                    }
                    if (isSaveEnabled) { // pending save to gallery
                        isSaveEnabled = false;
                        new PerformSaveToGallery().execute("");
                    }
                    // cameraAction and galleryAction check the page limits and permissions again,
                    // because the count may have changed while the ad was open.
                    if (camPressed) {
                        camPressed = false;
                        cameraAction();
                    }
                    if (galleryPressed) {
                        galleryPressed = false;
                        galleryAction();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // After this increment no further AdMob load is requested, and the Facebook ad
                // becomes the only fallback.
                admobInterstitialErrorCounter++;
                if (!tinydb.getBoolean(REMOVE_ADS)) {
                    fbInterstitialAdLoad();
                }
                Log.d("ExplorerSubActivity", "onAdFailedToLoad: " + errorCode);
            }
        });
        if (admobInterstitialErrorCounter < 1) {
            requestAdmobInterstitial();
        }
    }

    /**
     * Does nothing when ads are removed or the ad object has not been created.
     */
    private void requestAdmobInterstitial() {
        if (!tinydb.getBoolean(REMOVE_ADS)) {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Creates the Facebook interstitial that is used when AdMob fails. Its dismiss callback runs
     * the same pending actions as the AdMob close callback, and its error callback stops further
     * Facebook loads.
     */
    private void fbInterstitialAdLoad() {
        // Instantiate an InterstitialAd object.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.FB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("ExplorerSubActivity", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("ExplorerSubActivity", "Interstitial ad dismissed.");
                if (isPdfEnabled) { // pending pdf creation
                    isPdfEnabled = false;
                    if (imgsArray != null && imgsArray.size() > 0) {
                        new AsyncTaskCreatePDF().execute();
                    } else {
                        Toast.makeText(context, "no file selected", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (fbInterstitialErrorCounter < 1) {
                        requestFbInterstitial(); // load the next ad once this one is closed
                    }
                    if (isShareEnabled) {
                        isShareEnabled = false;
                        new PerformShare().execute(""); // pending share
                    }
                    if (isDeleteEnabled) { // pending delete
                        isDeleteEnabled = false;
                        deleteButtonAction();
                    }
                    if (isSaveEnabled) { // pending save to gallery
                        isSaveEnabled = false;
                        new PerformSaveToGallery().execute("");
                    }
                    if (camPressed) {
                        camPressed = false;
                        cameraAction();
                    }
                    if (galleryPressed) {
                        galleryPressed = false;
                        galleryAction();
                    }
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                fbInterstitialErrorCounter++;
                Log.e("ExplorerSubActivity", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("ExplorerSubActivity", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("ExplorerSubActivity", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("ExplorerSubActivity", "Interstitial ad impression logged!");
            }
        };
        fbInterstitialAd.setAdListener(interstitialAdListener);

        // request a new ad
        if (fbInterstitialErrorCounter < 1) {
            requestFbInterstitial();
        }

    }

    /**
     * Same guards as requestAdmobInterstitial: nothing happens when ads are removed or the ad is
     * missing.
     */
    private void requestFbInterstitial() {
        if (!tinydb.getBoolean(REMOVE_ADS)) {
            if (fbInterstitialAd != null) {
                // load the ad
                fbInterstitialAd.loadAd();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-enables the capture and PDF buttons that click handlers disabled before leaving the
     * screen. It also reads the folder name again and hides the PDF, floating and save controls in
     * the PDF and Text folders. Then it recounts the folder and shows the one-time help bubble.
     */
    @Override
    public void onResume() {
        super.onResume();
        btnCamera.setEnabled(true);
        btnGallery.setEnabled(true);
        btn_pdf.setEnabled(true);
        subFolderName = tinydb.getSubFolderName();
        if (subFolderName.equals(".PDF Folder") || subFolderName.equals(".Text Folder")) {
            btn_pdf.setVisibility(View.GONE);
            groupBtmFloating.setVisibility(View.GONE);
            saveTxt.setVisibility(View.GONE);
        }
        // Refreshes the stored page count that galleryAction and cameraAction compare against
        // their limits.
        new ExplorerSubActivity.GettingExisitingFiles().execute("");
        if (!ScreenOverlayHelper.getInstance().GET_SHOWCASE_DISPLAYED(context, "KEY_EXPLORER_SUB_SCREEN")) {
            showScreenHelp();
        }

    }

    /**
     * The displayed flag is saved only when the PDF button is visible, so in the PDF and Text
     * folders the help stays pending until a folder where the bubble can point at the button.
     */
    private void showScreenHelp() {
        activity = this;
        if (btn_pdf.getVisibility() == View.VISIBLE) {
            new BubbleShowCaseBuilder(activity)
                    .title(context.getResources().getString(R.string.create_pdf))
                    .description(context.getResources().getString(R.string.create_single_multi_pdf))
                    .backgroundColor(getResources().getColor(R.color.bottomcolor))
                    .targetView(btn_pdf)
                    .show();
            ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context, "KEY_EXPLORER_SUB_SCREEN", true);
        }
    }

    /**
     * Clears the from-sub-folder flag and releases the Facebook interstitial. The AdMob ad has no
     * matching release here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        new TinyDB(context).setIsFromSubFolder(false);
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
    }

    /**
     * Set in showScreenHelp and used as the host for the help bubble.
     */
    private AppCompatActivity activity;

    /**
     * Counts the files in the folder that count toward the page limit and stores the count in
     * TinyDB. Names equal to ".PDF Folder" or ".Text Folder", and names containing ".SRC" or
     * ".ID_CARD_", are skipped. For example, IMG_1.jpg, .SRC_IMG_1.jpg, T.pdf and IMG_PDF_T.jpg
     * count as 3. A missing or empty folder, or any subdirectory in it, finishes the activity.
     */
    private class GettingExisitingFiles extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before the background pass starts counting.
            totalFiles = 0;
        }

        @Override
        protected String doInBackground(String... strings) {
            File directory = new File(subFolderPath);
            if (directory.exists() && directory.isDirectory()) {
                Log.e("subFoldercount", "subFoldercount 1");
                File pictureFolder = new File(subFolderPath);
                File[] pictureFiles = new File(pictureFolder.getAbsolutePath()).listFiles();
                if (pictureFiles != null) {
                    Log.e("subFoldercount", "subFoldercount 2");
                    Log.e("subFoldercount", "subFoldercount  456 " + pictureFiles.length);
                    if (pictureFiles.length == 0) {
                        finish();
                    } else {
                        for (File aFile : pictureFiles) {
                            if (!aFile.isDirectory()) {
                                Log.e("subFoldercount", "subFoldercount 3");
                                if (aFile.getName().equals(".PDF Folder") || aFile.getName().equals(".Text Folder")
                                        || aFile.getName().contains(".SRC") || aFile.getName().contains(".ID_CARD_")) {

                                } else {
                                    totalFiles++;
                                    Log.e("subFoldercount", "subFoldercount " + totalFiles);
                                }

                            } else {
                                finish();
                            }
                        }
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is notified so the add-page cell and numbering redraw after the count
            // changes.
            tinydb.setSubFolderCount(totalFiles);
            if (imgAdapter != null) {
                imgAdapter.notifyDataSetChanged();
            }
            Log.e("getSubFolderCountValue", "getSubFolderCountValue: " + tinydb.getSubFolderCount() + "  getSubFolderCountVariable: " + totalFiles);

            totalFiles = 0;
        }
    }

    /**
     * Requests one native ad and, when it arrives, inflates native_advance_text, fills it, and
     * puts it into adContainerView in place of whatever was there. Load failures are ignored, and
     * exceptions while building the loader are only logged.
     */
    private void loadNativeAdvanceAdMain() {
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID));
            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                // OnUnifiedNativeAdLoadedListener implementation.
                if (context != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_advance_text, null);
                    populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                    adContainerView.removeAllViews();
                    adContainerView.addView(adView);
                    Log.e("frameLayoutMain", "frameLayoutMain here");
                } else {
                    Log.e("frameLayoutMain", "frameLayoutMain here null");
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("shr", "ad crash : " + e.toString());
        }
    }

    /**
     * Registers the headline, call-to-action and icon views before setNativeAd, which the ads
     * library needs in order to track clicks on them. A missing call to action is made INVISIBLE
     * rather than GONE, so the layout keeps its space. A missing icon leaves the icon view as the
     * layout defines it.
     */
    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        // Video lifecycle callbacks are attached only when the ad has video content. The end
        // callback does nothing beyond the default.
        VideoController adMob = nativeAd.getVideoController();
        if (adMob.hasVideoContent()) {
            adMob.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

}
