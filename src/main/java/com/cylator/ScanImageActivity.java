/*
 * Shows text taken from a scanned image and lets the user edit, copy, share or save it, with
 * interstitial ads placed in front of those actions. onCreate reads intent extras and fills a
 * read-only TextView and an editable LinedEditText with the same text. That text comes from the
 * resultText extra, or from the file at imageUri when status is "subActivity". Copy, save, share
 * and discard each set a pending flag and show a loaded AdMob or Facebook interstitial; the
 * ad-close callback then runs the action, and with no ad loaded it runs at once. Saving writes a
 * .txt file and a JPEG rendering of the text view into a hidden folder on external storage, then
 * opens the explorer screen. AdMob is requested first, and a Facebook interstitial is created as a
 * fallback after an AdMob load failure.
 */
package com.cylator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.evlera.cameraview.demo.ExplorerSubActivity;
import com.evlera.cameraview.utils.LinedEditText;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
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
import com.notifications.firebase.utils.TinyDB;
import com.scan.scanner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

public class ScanImageActivity extends AppCompatActivity implements View.OnClickListener {
    static String TAG = "ScanImageActivity";
    Toolbar toolbar;
    AppCompatTextView btnEdit, btnCopy, btnSave, btnTranslate;
    private ScrollView scrollView;
    private AppCompatImageView btn_share, btn_ok;
    LinedEditText editTextExtracted;
    TextView tv_extracted_text;
    LinearLayout ll_container;
    /**
     * When status is "subActivity", imageUri is opened as a plain file path holding saved text. A
     * null status, or any other value, shows the resultText extra instead.
     */
    private String imageUri, srcFileName, subFolderPath, status;
    String resultText;
    /**
     * fileName starts as the getImgName extra. In subActivity mode it names the .txt file that
     * saveInGallery deletes and rewrites.
     */
    private String imgPath, imgPathG, fileName;
    private RelativeLayout progressbarlay;
    private AppCompatImageView btnBack;
    /**
     * Appended directly to the external storage root path, so it needs both the leading and the
     * trailing slash.
     */
    String folder_main = "/.DocScanner/";
    /**
     * Captured once when the activity object is built, so every save in this instance reuses one
     * base name. For example, 123456 gives 123456.txt and IMG_TXT_123456.jpg.
     */
    String fileNameTime = String.valueOf(System.currentTimeMillis());
    Context context;
    /**
     * True while the LinedEditText is shown for editing. The edit field's click listener and
     * onResume read it to decide keyboard and button state.
     */
    Boolean editingMod = false;
    TinyDB tinyDB;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * Subfolder under folder_main where every save lands. It is resolved fresh in each
     * saveInGallery call.
     */
    private String txtFolder = ".Text Folder";
    private FrameLayout frameLayoutMain;
    /**
     * The first five flags record an action waiting for the current interstitial to close. A click
     * sets one before showing the ad, and the close callbacks run and clear it. isEditClicked is
     * set by Edit and never cleared here, so after any edit the back action always asks before
     * leaving.
     */
    private boolean isEditEnabled = false, isEditClicked = false, isCopyEnabled = false, isSaveEnabled = false, isDiscard = false, isShareEnabled = false;
    /**
     * Each ad network's load failures are counted. Requests, and re-requests after an ad closes,
     * happen only while the counter is below 1, so after that network's first failure it is not
     * asked again in this activity instance.
     */
    private int admobInterstitialErrorCounter = 0, fbInterstitialErrorCounter = 0;

    static {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.DocScanner/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_image);
        // Any exception in view setup is logged, and the text-filling code after this try still
        // runs.
        try {
            context = this;

            btn_share = findViewById(R.id.btn_share);
            btn_ok = findViewById(R.id.btn_ok);
            btnBack = findViewById(R.id.btnBack);
            // This listener is replaced by the one set on btnBack further down, so onClick has no
            // case for the back button.
            btnBack.setOnClickListener(this);
            progressbarlay = findViewById(R.id.progressbarlay);
            scrollView = findViewById(R.id.scrollView);
            ll_container = findViewById(R.id.ll_container);
            toolbar = findViewById(R.id.toolbar);

            btnCopy = findViewById(R.id.btnCopy);
            btnEdit = findViewById(R.id.btnEdit);
            btnSave = findViewById(R.id.btnSave);
            btnTranslate = findViewById(R.id.btnTranslate);
            editTextExtracted = findViewById(R.id.textExtracted);
            tv_extracted_text = findViewById(R.id.tv_extracted_text);

            btnCopy.setOnClickListener(this);
            btnSave.setOnClickListener(this);
            btnEdit.setOnClickListener(this);
            btnTranslate.setOnClickListener(this);

            // Hidden until text has been chosen below; every branch of the status check shows it
            // again.
            scrollView.setVisibility(View.GONE);

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            Intent intent = getIntent();

            if (intent != null) {
                imageUri = intent.getStringExtra("imageUri");
                intent.getStringExtra("languageName");
                intent.getStringExtra("languagePrefix");
                status = intent.getStringExtra("status");

                // May be null or empty, in which case the no_text_extracted placeholder is shown
                // instead.
                resultText = intent.getStringExtra("resultText");


                imgPath = intent.getStringExtra("imgPath");
                imgPathG = intent.getStringExtra("imgPathG");
                srcFileName = intent.getStringExtra("getImgName");
                subFolderPath = intent.getStringExtra("subFolderPath");
                fileName = srcFileName;

                Log.e("ScanImageActivityLog", "" + imgPath);
                Log.e("ScanImageActivityLog", "" + imgPathG);
                Log.e("ScanImageActivityLog", "" + srcFileName);
                Log.e("ScanImageActivityLog", "" + subFolderPath);
                Log.e("ScanImageActivityLog", "" + fileName);

            }

            ViewCompat.setElevation(toolbar, 10);
            editTextExtracted.setDrawingCacheEnabled(true);
            tv_extracted_text.setDrawingCacheEnabled(true);
            frameLayoutMain = findViewById(R.id.frameLayoutMain);

            editTextExtracted.setVerticalScrollBarEnabled(true);

            tinyDB = new TinyDB(context);
            // Ads load only when REMOVE_ADS is unset and getConnectivityStatus reports true.
            // Otherwise both interstitial fields stay null, and every gated action runs
            // immediately.
            if (!tinyDB.getBoolean("REMOVE_ADS") && NetworkUtil.getConnectivityStatus(context)) {
                admobInterstitialAddLoad();
                loadNativeAdvanceAdMain();
            }

            editTextExtracted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field stays clickable outside edit mode, so the keyboard is offered only
                    // while editingMod is true.
                    if (editingMod) {
                        editTextExtracted.setFocusable(true);
                        InputMethodManager imgr = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
                        imgr.showSoftInput(editTextExtracted, 0);
                        editTextExtracted.requestFocus();
                        editTextExtracted.requestFocusFromTouch();
                    }
                }
            });

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before showing so the ad-close callback performs the share.
                    // It is cleared in the fallback branch so a later, unrelated ad close does not
                    // share a second time.
                    isShareEnabled = true;
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                    } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                        fbInterstitialAd.show();
                    } else {
                        isShareEnabled = false;
                        shareText();
                    }
                }
            });

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as onBackPressed: an unknown status or a past Edit click opens the
                    // unsaved-changes dialog.
                    if (isEditClicked || status == null) {
                        backDialog();
                    } else {
                        finish();
                    }
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // OK sets no flag of its own. When an ad shows, the close callbacks leave
                        // edit mode because isEditEnabled is still true from the Edit click. With
                        // no ad loaded, the same steps run right here.
                        if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                            admobInterstitialAd.show();
                        } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            fbInterstitialAd.show();
                        } else {
                            btn_share.setVisibility(View.VISIBLE);
                            btn_ok.setVisibility(View.GONE);
                            ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);
                            editingMod = false;
                            ll_container.setVisibility(View.VISIBLE);
                            editTextExtracted.setFocusable(false);
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                            editTextExtracted.clearFocus();
                            // Edits are copied into the read-only view before the swap. That
                            // view's text is what the screen shows and what saveInGallery writes.
                            tv_extracted_text.setText(editTextExtracted.getText().toString());
                            editTextExtracted.setVisibility(View.GONE);
                            tv_extracted_text.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs even when the try block above failed part-way, which makes the null-check on status
        // needed here.
        if (status != null) {
            if (status.equals("subActivity")) {

                // The file is read once for each view. A missing or unreadable file gives an empty
                // string, or the text read so far, because getTextFromFile logs the IOException
                // instead of throwing.
                String extractedText = getTextFromFile(new File(imageUri));
                Log.e("extractedetxt", "" + extractedText);
                editTextExtracted.setText(extractedText);
                // Puts the cursor after the last character, so typing appends.
                editTextExtracted.setSelection(editTextExtracted.getText().length());
                tv_extracted_text.setText(getTextFromFile(new File(imageUri)));
                scrollView.setVisibility(View.VISIBLE);
            } else {
                if (resultText == null || resultText.isEmpty()) {
                    editTextExtracted.setText(context.getResources().getString(R.string.no_text_extracted));
                    editTextExtracted.setSelection(editTextExtracted.getText().length());
                    tv_extracted_text.setText(context.getResources().getString(R.string.no_text_extracted));
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    editTextExtracted.setText(resultText);
                    editTextExtracted.setSelection(editTextExtracted.getText().length());
                    tv_extracted_text.setText(resultText);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Same placeholder-or-result choice as the non-subActivity branch above, used when no
            // status extra was passed.
            if (resultText == null || resultText.isEmpty()) {
                editTextExtracted.setText(context.getResources().getString(R.string.no_text_extracted));
                editTextExtracted.setSelection(editTextExtracted.getText().length());
                tv_extracted_text.setText(context.getResources().getString(R.string.no_text_extracted));
                scrollView.setVisibility(View.VISIBLE);
            } else {
                editTextExtracted.setText(resultText);
                editTextExtracted.setSelection(editTextExtracted.getText().length());
                tv_extracted_text.setText(resultText);
                scrollView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Reads the file line by line and appends '\n' after every line. A file holding "a\r\nb" with
     * no final newline therefore returns "a\nb\n". On an IOException it returns whatever was
     * collected before the failure.
     */
    private String getTextFromFile(File file) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            Log.e("gotException", "Exception: " + e.getMessage());
        }
        return String.valueOf(text);
    }

    /**
     * With no status, or once Edit has been pressed, back opens the unsaved-changes dialog.
     * Otherwise it finishes right away.
     */
    public void onBackPressed() {
        if (isEditClicked || status == null) {
            backDialog();
        } else {
            finish();
        }
    }

    private void backDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }
        // The positive button is Discard and the negative one is Save changes, so the two handlers
        // below are in that order.
        builder.setTitle(context.getResources().getString(R.string.changes_not_saved))
                .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A visible OK button means edit mode. Discard then only leaves editing
                        // and stays on screen: the edit field keeps its text and tv_extracted_text
                        // is not updated. Outside edit mode, Discard marks the result failed
                        // through SET_IS_FAILED and leaves, after an interstitial if one is
                        // loaded.
                        if (btn_ok.getVisibility() == View.VISIBLE) {
                            try {
                                editingMod = false;
                                btn_share.setVisibility(View.VISIBLE);
                                btn_ok.setVisibility(View.GONE);
                                ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);
                                ll_container.setVisibility(View.VISIBLE);
                                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
                                imm.hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                                editTextExtracted.clearFocus();
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        } else {
                            // Makes the ad-close callback call finish once the ad is dismissed.
                            isDiscard = true;
                            SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, true);
                            if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                                admobInterstitialAd.show();
                            } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                fbInterstitialAd.show();
                            } else {
                                isDiscard = false;
                                finish();
                            }
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.save_changes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving after the ad closes, or right away when no ad is loaded, goes
                        // through the same saveInGallery path as btnSave. Edits still in the edit
                        // field are committed first, as leaving edit mode does.
                        if (editingMod) {
                            tv_extracted_text.setText(editTextExtracted.getText().toString());
                        }
                        isSaveEnabled = true;
                        if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                            admobInterstitialAd.show();
                        } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            fbInterstitialAd.show();
                        } else {
                            isSaveEnabled = false;
                            saveInGallery();
                        }
                    }
                });

        // getButton returns null until show() has created the buttons, so the colours are applied
        // only after it.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Creates the folders, sizes the text view to its full content, chooses file names by mode,
     * then writes a JPEG of the view and a .txt of its text. On success it opens
     * ExplorerSubActivity. A failed text write shows save_failed and leaves the user on this
     * screen.
     */
    private void saveInGallery() {
        try {
            File folder_file = new File(Environment.getExternalStorageDirectory() + folder_main);
            if (!folder_file.exists()) {
                // The mkdirs result is not checked; a folder that could not be made surfaces later
                // as FileWriter's IOException.
                folder_file.mkdirs();
            }
            File txtFolderFile = new File(Environment.getExternalStorageDirectory() + folder_main, txtFolder);
            if (!txtFolderFile.exists()) {
                txtFolderFile.mkdirs();
            }

            tv_extracted_text.setDrawingCacheEnabled(true);
            tv_extracted_text.setFocusable(true);
            // UNSPECIFIED specs let the view measure to its natural size, and layout then applies
            // that size. The screenshot therefore captures all of the text, not just the
            // scrolled-in part. Text measuring 1080 by 4000 px gives a 1080 by 4000 image.
            tv_extracted_text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            tv_extracted_text.layout(0, 0, tv_extracted_text.getMeasuredWidth(), tv_extracted_text.getMeasuredHeight());

            if (!folder_file.exists()) {
                folder_file.mkdirs();
            }
            if (!txtFolderFile.exists()) {
                txtFolderFile.mkdirs();
            }
            File filet;
            File imgt;
            if (status != null) {
                if (status.equals("subActivity")) {
                    String finalname = null;

                    // The extension is cut at the first dot, so "scan.txt" gives "scan" and the
                    // image becomes IMG_TXT_scan.jpg. A name with no dot leaves finalname null,
                    // which string concatenation writes as IMG_TXT_null.jpg.
                    int indexOfDot = fileName.indexOf(".");
                    if (indexOfDot != -1) {
                        finalname = fileName.substring(0, indexOfDot);
                    }
                    imgt = new File(txtFolderFile + File.separator + "IMG_TXT_" + finalname + ".jpg");
                    Log.e("foundException", "here2 " + imgt.getName());
                    // The old image and text are deleted before being rewritten under the same
                    // names, so a save from subActivity mode replaces them. The text file is
                    // looked up in txtFolderFile, not at imageUri.
                    if (imgt.exists()) {
                        imgt.delete();
                    }
                    filet = new File(txtFolderFile + File.separator + fileName);
                    Log.e("foundException", "here4 " + filet.getName());
                    if (filet.exists()) {
                        filet.delete();
                    }
                } else {
                    // Fresh extractions get new names from fileNameTime.
                    imgt = new File(txtFolderFile + File.separator + "IMG_TXT_" + fileNameTime + ".jpg");
                    Log.e("foundException", "here1 " + imgt.getName());
                    filet = new File(txtFolderFile + File.separator + fileNameTime + ".txt");
                    Log.e("foundException", "here3" + filet.getName());
                }
            } else {
                imgt = new File(txtFolderFile + File.separator + "IMG_TXT_" + fileNameTime + ".jpg");
                Log.e("foundException", "here1 " + imgt.getName());
                filet = new File(txtFolderFile + File.separator + fileNameTime + ".txt");
                Log.e("foundException", "here3" + filet.getName());
            }
            // Runs before the text write. Its IOExceptions are only printed, so the .txt is still
            // written if the JPEG fails.
            takeScreenShot(imgt);
            FileWriter fw;
            try {
                fw = new FileWriter(filet);
                // Writes tv_extracted_text, not the edit field. Edits reach the file only after
                // being copied across by OK, an ad close, or the save dialog.
                fw.append("" + tv_extracted_text.getText());
                fw.flush();
                fw.close();

                // Stored only after the text write succeeds, so a failed save leaves the previous
                // values in place.
                tinyDB.setSubFolderPath(txtFolderFile.getAbsolutePath());
                tinyDB.setSubFolderName(txtFolder);
            } catch (IOException ex) {
                Log.e("foundException", ex.getMessage());
                Toast.makeText(context, context.getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
                // Returning here skips the navigation below, and the activity stays open.
                return;
            }
            // A final copy is needed because the lambda below must capture an effectively final
            // variable.
            final File toastFile = filet;
            Intent intent = new Intent(context, ExplorerSubActivity.class);
            intent.putExtra("isFromResultActivity", true);
            startActivity(intent);
            // finishAffinity closes this activity and the ones below it that share its affinity,
            // leaving the just-started explorer on screen. The toast is queued afterwards, using
            // this activity as context.
            finishAffinity();
            runOnUiThread(() -> Toast.makeText(context, toastFile.getName() + context.getResources().getString(R.string.saved_in), Toast.LENGTH_LONG).show());
        } catch (Exception e) {
            Log.e("doInBackground", e.getMessage());
        }
    }

    /**
     * Cancels the given AsyncTask, with thread interruption, only if the task is RUNNING when
     * run() executes. Pending or finished tasks are left as they are.
     */
    public class TaskCanceler implements Runnable {
        private AsyncTask task;

        public TaskCanceler(AsyncTask task) {
            this.task = task;
        }

        public void run() {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    /**
     * Keeps the share and OK buttons consistent with editingMod when the screen comes back, for
     * example after the share chooser or an ad.
     */
    protected void onResume() {
        super.onResume();
        try {
            if (editingMod) {
                btn_share.setVisibility(View.GONE);
                btn_ok.setVisibility(View.VISIBLE);
            } else {
                btn_ok.setVisibility(View.GONE);
                btn_share.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void shareText() {
        try {
            // Shares the edit field's text. An empty field shows the empty_text toast instead of
            // opening a chooser.
            String shareBody = String.valueOf(editTextExtracted.getText());
            if (shareBody.length() > 0) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Extracted Text");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser shows the app picker every time rather than reusing a default
                // handler.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.empty_text), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the Facebook interstitial created after an AdMob failure; the field is null if
        // that never happened.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }

        try {
            // Clears the files directly inside DocScanner/.Temp under the external root, a
            // different folder from folder_main. Delete results are ignored, and File.delete
            // cannot remove a subfolder that still has contents.
            File dir = new File(Environment.getExternalStorageDirectory() + "/DocScanner/.Temp");
            if (dir.exists()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles copy, save and edit. Back and share have their own listeners set in onCreate.
        switch (v.getId()) {
            case R.id.btnCopy: {
                // The flag is set before the interstitial is shown because the copy then runs only
                // from the ad-close callback. With no ad loaded, the flag is cleared and it runs at
                // once.
                isCopyEnabled = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else {
                    isCopyEnabled = false;
                    copyToClipBoard();
                }
            }
            break;
            case R.id.btnSave: {
                // Same gating as copy: with a loaded ad, the save runs from the close callback;
                // otherwise it runs now.
                isSaveEnabled = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else {
                    isSaveEnabled = false;
                    saveInGallery();
                }
            }
            break;

            case R.id.btnEdit: {
                // isEditEnabled stays true until some ad closes. The next dismissal, even of an ad
                // shown for copy or share, therefore also leaves edit mode. isEditClicked makes
                // every later back press ask first.
                isEditEnabled = true;
                isEditClicked = true;
                editDocument();
            }
        }
    }

    private void copyToClipBoard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the edit field's current text, which may include edits not yet confirmed with
            // OK.
            ClipData clip = ClipData.newPlainText("TextScanner", editTextExtracted.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, context.getResources().getString(R.string.text_copied_to_clip), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(this, context.getResources().getString(R.string.text_couldnt), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders the text view at its current laid-out size and saves it as a JPEG at quality 90. A
     * zero width or height makes createBitmap throw IllegalArgumentException, which this catch
     * does not handle; saveInGallery's outer catch logs it and the save stops there.
     */
    public void takeScreenShot(File file) {
        tv_extracted_text.setDrawingCacheEnabled(true);
        Bitmap bitmap = loadBitmapFromView(tv_extracted_text, tv_extracted_text.getWidth(), tv_extracted_text.getHeight());
        tv_extracted_text.setDrawingCacheEnabled(false);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 4000 view needs 1080 × 4000 × 4 =
        // 17,280,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.layout(0, 0, width, height);

        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            // Gives the text a solid backdrop, since JPEG stores no alpha channel.
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);
        return bitmap;
    }

    /**
     * Swaps the read-only view for the editor, switches share to OK, and hides the bottom action
     * row.
     */
    private void editDocument() {
        try {
            tv_extracted_text.setVisibility(View.GONE);
            editTextExtracted.setVisibility(View.VISIBLE);
            editingMod = true;
            btn_share.setVisibility(View.GONE);
            btn_ok.setVisibility(View.VISIBLE);
            ActivityCompat.invalidateOptionsMenu(this);
            ll_container.setVisibility(View.GONE);
            editTextExtracted.setFocusable(true);
            InputMethodManager imgr = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
            // toggleSoftInput flips the keyboard's state, so if it is already showing this call
            // hides it.
            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            editTextExtracted.requestFocus();
            editTextExtracted.requestFocusFromTouch();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds a new Facebook interstitial on every call, replacing the field. It is only reached
     * from an AdMob load failure.
     */
    private void fbInterstitialAdLoad() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.FB_INTERSTITIAL_AD_SCAN_IMAGE_ACTIVITY_UNIT_ID));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // A pending save takes priority. Only the save runs: the other flags stay set and
                // no new ad is requested.
                if (isSaveEnabled) {
                    isSaveEnabled = false;
                    saveInGallery();
                } else {
                    // Requests the next ad only if Facebook has not yet failed in this instance.
                    if (fbInterstitialErrorCounter < 1) {
                        requestFbInterstitial();
                    }
                    // The same leave-edit-mode steps as the OK button's no-ad branch, reached when
                    // OK or another action showed this ad after Edit.
                    if (isEditEnabled) {
                        isEditEnabled = false;
                        btn_share.setVisibility(View.VISIBLE);
                        btn_ok.setVisibility(View.GONE);
                        ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);
                        editingMod = false;
                        ll_container.setVisibility(View.VISIBLE);
                        editTextExtracted.setFocusable(false);
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                        editTextExtracted.clearFocus();
                        tv_extracted_text.setText(editTextExtracted.getText().toString());
                        editTextExtracted.setVisibility(View.GONE);
                        tv_extracted_text.setVisibility(View.VISIBLE);
                    }
                    if (isShareEnabled) {
                        isShareEnabled = false;
                        shareText();
                    }
                    if (isCopyEnabled) {
                        isCopyEnabled = false;
                        copyToClipBoard();
                    }
                    // Checked last, so any other pending action runs before the activity finishes.
                    if (isDiscard) {
                        isDiscard = false;
                        finish();
                    }
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Raising the counter to 1 stops both the reload after dismissal and further
                // requests from this method.
                fbInterstitialErrorCounter++;
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // Set the adListener
        fbInterstitialAd.setAdListener(interstitialAdListener);

        // Issues the first request right after the listener is attached, so no load callback is
        // missed.
        if (fbInterstitialErrorCounter < 1) {
            requestFbInterstitial();
        }
    }

    /**
     * Re-reads REMOVE_ADS on every request, so a purchase recorded after onCreate stops further
     * loads.
     */
    private void requestFbInterstitial() {
        TinyDB tinyDB = new TinyDB(context);
        boolean purchase = tinyDB.getBoolean("REMOVE_ADS");
        if (!purchase) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd();
            }
        }
    }

    /**
     * Creates the AdMob interstitial, attaches listeners that run pending actions on close and
     * fall back to Facebook on failure, then issues the first request.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_SCAN_IMAGE_ACTIVITY_UNIT_ID));

        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }


            @Override
            public void onAdClosed() {

                Log.d(TAG, "onAdClosed");
                Log.d(TAG, "isSaveEnabled: " + isSaveEnabled + " isEditEnabled: " + isEditEnabled + " isShareEnabled: " + isShareEnabled + " isCopyEnabled: " + isCopyEnabled);

                // Mirrors the Facebook dismissal handler: a pending save runs alone; otherwise the
                // next ad is requested and the edit, share, copy and discard actions run in that
                // order.
                if (isSaveEnabled) {
                    isSaveEnabled = false;
                    saveInGallery();
                } else {


                    if (admobInterstitialErrorCounter < 1) {
                        requestAdmobInterstitial();
                    }

                    if (isEditEnabled) {
                        isEditEnabled = false;
                        btn_share.setVisibility(View.VISIBLE);
                        btn_ok.setVisibility(View.GONE);
                        ActivityCompat.invalidateOptionsMenu(ScanImageActivity.this);
                        editingMod = false;
                        ll_container.setVisibility(View.VISIBLE);
                        editTextExtracted.setFocusable(false);
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(editTextExtracted.getWindowToken(), 0);
                        editTextExtracted.clearFocus();
                        tv_extracted_text.setText(editTextExtracted.getText().toString());
                        editTextExtracted.setVisibility(View.GONE);
                        tv_extracted_text.setVisibility(View.VISIBLE);
                    }

                    if (isShareEnabled) {
                        isShareEnabled = false;
                        shareText();
                    }

                    if (isCopyEnabled) {
                        isCopyEnabled = false;
                        copyToClipBoard();
                    }
                    if (isDiscard) {
                        isDiscard = false;
                        finish();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // After the counter reaches 1, no AdMob request is made again and a Facebook
                // interstitial is created as the fallback.
                admobInterstitialErrorCounter++;
                fbInterstitialAdLoad();
                Log.d(TAG, "onAdFailedToLoad: " + errorCode);
            }
        });

        if (admobInterstitialErrorCounter < 1) {
            requestAdmobInterstitial();
        }

    }

    /**
     * Like requestFbInterstitial, checks REMOVE_ADS afresh and skips the request while the ad
     * object is null.
     */
    private void requestAdmobInterstitial() {
        TinyDB tinyDB = new TinyDB(context);
        boolean purchase = tinyDB.getBoolean("REMOVE_ADS");
        if (!purchase) {

            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Hides the keyboard for any activity. With nothing focused, a new unattached View is used so
     * there is still a view to take a window token from.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads a native ad and, once it arrives, inflates the ad layout into frameLayoutMain. Load
     * failures are ignored, and the frame keeps whatever it held before.
     */
    private void loadNativeAdvanceAdMain() {
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SCAN_IMAGE_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SCAN_IMAGE_UNIT_ID));


            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        if (context != null) {
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_advance_text_add_sign, null);
                            populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);

                            // Clears the frame first, so a second loaded ad replaces the first
                            // instead of stacking under it.
                            frameLayoutMain.removeAllViews();
                            frameLayoutMain.addView(adView);
                            Log.e("frameLayoutMain", "frameLayoutMain here");
                        } else {
                            Log.e("frameLayoutMain", "frameLayoutMain here null");
                        }
                    });

            VideoOptions videoOptions = new VideoOptions.Builder().build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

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
     * Binds the headline, call-to-action and icon assets into the inflated view, then attaches the
     * ad to it.
     */
    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getCallToAction() == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when an ad has no call to action.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // With no icon, the view keeps the visibility set in the layout.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after the asset views are registered and filled, so the ad is attached to a fully
        // built view.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();
        // The video callback only calls super, so video ends need no handling here.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }
}
