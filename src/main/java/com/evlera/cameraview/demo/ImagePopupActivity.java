/*
 * Shows one scanned picture full screen and lets the user crop it for OCR, share it, copy it into
 * the public Pictures folder, delete it, recrop it or sign it. onCreate reads the file paths from
 * the launching intent and wires each button. Unless the TinyDB flag REMOVE_ADS is set, and only
 * when the device is connected, it also starts loading an AdMob interstitial; each AdMob load
 * failure builds and loads a Facebook interstitial instead. The OCR, share, save and delete
 * actions go through a pending flag, so the action runs when an ad closes or errors, or at once
 * when no ad is loaded. The crop result from UCrop is forwarded to RewardActivity, and a return
 * from AddSignatureActivity (request 303) reloads the image with Glide's caches bypassed.
 */
package com.evlera.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.notifications.firebase.utils.TinyDB;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * Activity which displays a bitmap to the user.
 */
public class ImagePopupActivity extends AppCompatActivity {
    public static final String EXTRA_MESSAGE = "com.ltapps.textscanner.message";
    public static final String TAG = "ImagePopupActivity";
    /**
     * imgPath is the picture that is displayed and handed to the OCR crop. imgPathG is the file
     * that delete, save and share act on. srcPathG is only forwarded to the recrop and signature
     * screens.
     */
    String imgPath, imgPathG, srcPathG;
    TextView  btn_sign;
    private AppCompatImageView btn_crop, btnBack;
    private PhotoView imageView;
    /**
     * While this stays false, cropImage never calls withMaxResultSize, so the 1000 x 1000 limits
     * below have no effect on the crop output.
     */
    private boolean setBitmapMaxWidthHeight = false;
    private int bitmapMaxWidth = 1000;
    private int bitmapMaxHeight = 1000;
    /**
     * JPEG quality from 0 to 100 that is passed to UCrop for the cropped result.
     */
    private int IMAGE_COMPRESSION = 80;
    private Context context;
    /**
     * Folder that holds the hidden source copy of the picture; delete() joins it with
     * modifyfileName(srcFileName) to find that copy.
     */
    private String subFolderPath;
    /**
     * Pending-action flags. A click sets one of these before trying to show an interstitial, and
     * the ad listeners run and clear the matching action once the ad closes or fails. When no ad
     * is ready, the click clears the flag and runs the action directly.
     */
    private boolean isOcrEnabled = false, isDeleteEnabled = false, isSaveEnabled = false, isShareEnabled = false;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * Failure counts for each ad network. Reload requests are made only while a count is below 1,
     * so after the first failure that network is not asked for another ad during this activity's
     * life.
     */
    private int admobInterstitialErrorCounter = 0, fbInterstitialErrorCounter = 0;
    /**
     * Name of the displayed image as passed by the caller; delete() turns it into the hidden
     * source file name.
     */
    private String srcFileName;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById call below, or those calls would return
        // null.
        setContentView(R.layout.activity_img_popup_layout);
        context = ImagePopupActivity.this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        this.imageView = findViewById(R.id.fullImg);
        btn_crop = findViewById(R.id.btn_crop);
        btn_sign=findViewById(R.id.btn_sign);
        btnBack = findViewById(R.id.btnBack);

        // When ads are removed or the device is offline, both ad fields stay null, so every
        // guarded click below falls through to running its action directly.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (NetworkUtil.getConnectivityStatus(context)) {
                admobInterstitialAddLoad();
            }
        }

        // getStringExtra returns null for a missing key, so an absent extra leaves the matching
        // field null rather than throwing.
        try {
            Intent intent = getIntent();
            this.imgPath = intent.getStringExtra("imgPath");
            this.imgPathG = intent.getStringExtra("imgPathG");
            this.srcFileName = intent.getStringExtra("getImgName");
            this.subFolderPath = intent.getStringExtra("subFolderPath");
        } catch (Exception e) {
            Log.e("imgPathERROR", e.getMessage());
        }




        findViewById(R.id.imgViewOcr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before show() so the ad listener knows which action to run once
                // the ad closes. If neither ad is loaded, the flag is cleared again and OCR starts
                // at once, so no flag is left pending without an ad on screen.
                isOcrEnabled = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else {
                    isOcrEnabled = false;
                    nextStep(imgPath);
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        findViewById(R.id.shareTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gating as OCR: the ad listener shares the file after the ad is dismissed,
                // or the file is shared now when no ad is ready.
                isShareEnabled = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else {
                    isShareEnabled = false;
                    shareDocument();
                }
            }
        });

        findViewById(R.id.saveTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving asks for confirmation first. The ad gating happens only after the
                // positive button is pressed, and the negative button leaves everything unchanged.
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }
                builder.setTitle(R.string.save_picture)
                        .setMessage(R.string.sure_to_save_pic)
                        .setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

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
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
                // The button colours are set after show() because AlertDialog creates its buttons
                // only then; before that, getButton returns null.
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
            }
        });
        findViewById(R.id.deleteTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is confirmed the same way as save; after confirmation the pending flag
                // routes the deletion through the interstitial when one is loaded.
                AlertDialog.Builder builder;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }
                builder.setTitle(context.getResources().getString(R.string.delete_file))
                        .setMessage(context.getResources().getString(R.string.are_you_sure))
                        .setPositiveButton(context.getResources().getString(R.string.del), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isDeleteEnabled = true;
                                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                                    admobInterstitialAd.show();
                                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    fbInterstitialAd.show();
                                } else {
                                    isDeleteEnabled = false;
                                    delete();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
            }
        });
        findViewById(R.id.deleteTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }
                builder.setTitle(context.getResources().getString(R.string.delete_file))
                        .setMessage(context.getResources().getString(R.string.are_you_sure))
                        .setPositiveButton(context.getResources().getString(R.string.del), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isDeleteEnabled = true;
                                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                                    admobInterstitialAd.show();
                                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    fbInterstitialAd.show();
                                } else {
                                    isDeleteEnabled = false;
                                    delete();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
            }
        });
        btn_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recrop screen is started without a request code, so no result comes back
                // here; the fresh image is picked up by onResume when the user returns.
                Intent intent=new Intent(context, PicturePreviewActivity.class);
               intent.putExtra("imgPathG", imgPathG);
                intent.putExtra("srcPathG", srcPathG);
                intent.putExtra("subFolderPath", subFolderPath);
                intent.putExtra("FLAG_STATUS", "RECROP");
                startActivity(intent);
            }
        });
       btn_sign.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Request code 303 is matched in onActivityResult, which reloads the image whatever
               // result code the signature screen returns.
               Intent intent=new Intent(context, AddSignatureActivity.class);
               intent.putExtra("imgPathG", imgPathG);
               intent.putExtra("imgPath", imgPath);
               intent.putExtra("srcPathG", srcPathG);
               intent.putExtra("subFolderPath", subFolderPath);
               intent.putExtra("FLAG_STATUS", "RECROP");
               startActivityForResult(intent,303);
           }
       });

    }

    //delete button
    private void delete() {
        try {
            // Both deletions are best effort. The return value of File.delete is ignored, a
            // missing file is skipped, and the toast is shown in either case. A null imgPathG or
            // srcFileName throws inside the try, which skips the toast but still reaches the
            // navigation below.
            Log.e("delimgPathG",""+imgPathG);
            File delete_file = new File(imgPathG);
            if (delete_file.exists()) {
                delete_file.delete();
            }
            // For example, srcFileName "IMG_12.jpg" gives subFolderPath/.SRC_IMG_12.jpg, the
            // hidden source copy that is removed together with the visible image.
            File srcFile = new File(subFolderPath + File.separator + modifyfileName(srcFileName));//(hide file)
            Log.d("srcFile", "getImgName: " + srcFile.getAbsolutePath());
            if (srcFile.exists())
            {
                srcFile.delete();
            }
            Toast.makeText(context,"Pic deleted!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        // This runs after the try as well as after the catch, so the user always leaves for the
        // explorer list, even when deletion failed.
        Intent i = new Intent(this, ExplorerSubActivity.class);
        startActivity(i);
        this.finish();
    }

    //save button

    private void saveInGallery() {
        try {

            // The folder name is fixed, so every save lands in the same folder under the shared
            // Pictures directory.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/\u0645\u0627\u0633\u062d \u0636\u0648\u0626\u064a Scan PDF Scanner");
            if (!file.exists()) {
                // The result of mkdirs is ignored; if the folder cannot be created, the
                // FileOutputStream below throws and the catch shows the failure toast.
                file.mkdirs();
            }

            File initialFile = new File(imgPathG);

            // The copy keeps the source file name, and FileOutputStream truncates any existing
            // file of that name, so saving the same picture twice overwrites the earlier copy.
            File file1 = new File(file + File.separator + initialFile.getName());
            // try-with-resources closes both streams even when a read or write throws midway.
            try (InputStream input = new FileInputStream(initialFile);
                 OutputStream output = new FileOutputStream(file1)) {
                byte[] buf = new byte[1024];
                int len;
                // The copy runs in 1024-byte chunks until read returns -1 at end of file; for
                // example, a 2500-byte file takes three reads of 1024, 1024 and 452 bytes.
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
            }

            // Registering the new file with the media scanner makes it appear in gallery apps; the
            // callback only logs the resulting content Uri.
            MediaScannerConnection.scanFile(context, new String[]{file1.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });


            Toast.makeText(context,context.getResources().getString(R.string.pic_saved_gallery), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("ImagePopupActivity", e.getMessage());
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }
    //share button
    private void shareDocument() {
        try {
            File file = new File(imgPathG);
            // The authority must match a FileProvider declared in the manifest with this package
            // name plus ".provider". A file outside that provider's configured paths throws, and
            // that error is only logged.
            Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".provider", file);
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            // Without the read grant, the receiving app could not open the content Uri.
            intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("image/*");
            // Wrapping the intent in a chooser makes the system show the app picker on every
            // share.
            startActivity(Intent.createChooser(intentShareFile, context.getResources().getString(R.string.share_image)));
        } catch (Exception e) {
            Log.e("ImagePopupActivity", e.getMessage());
        }

    }

    /**
     * Opens the crop screen for the given image.
     */
    private void nextStep(String imgPath) {
        Log.e("EXTRA_MESSAGE", "" + Uri.fromFile(new File(imgPath)).toString());
        Log.e("EXTRA_MESSAGE", "" + imgPath);
        Log.e("EXTRA_MESSAGE", "" + Uri.parse(imgPath));
        cropImage(Uri.parse(Uri.fromFile(new File(imgPath)).toString()));

    }

    @Override
    public void onBackPressed() {
        // Unlike btnBack, which only finishes, the system back key explicitly opens the explorer
        // list before finishing.
        Intent i = new Intent(this, ExplorerSubActivity.class);
        startActivity(i);
        this.finish();
    }

    private String modifyfileName(String fileName) {
        // Only a leading "IMG_" is rewritten, so other names come back unchanged. replaceFirst
        // takes a regular expression, but "IMG_" has no special characters, and the startsWith
        // check ensures the match is the prefix.
        if (fileName.startsWith("IMG_")) {
            fileName = fileName.replaceFirst("IMG_", ".SRC_IMG_");
        }
        return fileName;
    }



    private void cropImage(Uri sourceUri) {
        // The output always goes to the same cache file, so each crop overwrites the previous
        // result.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "test.jpg"));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(IMAGE_COMPRESSION);


        // applying UI theme
            options.setToolbarColor(ContextCompat.getColor(this, R.color.bottomcolor));
            options.setStatusBarColor(ContextCompat.getColor(this, R.color.bottomcolor));
            options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_icon_unselect_color));

        options.setToolbarWidgetColor(getResources().getColor(R.color.ucrop_icon_unselect_color));
        options.setToolbarTitle("Crop Photo");
        // Free-style cropping lets the user drag the crop frame to any aspect ratio.
        options.setFreeStyleCropEnabled(true);

        if (setBitmapMaxWidthHeight)
            options.withMaxResultSize(bitmapMaxWidth, bitmapMaxHeight);


        // start(this) launches the crop screen with UCrop.REQUEST_CROP as request code, and its
        // result returns through onActivityResult below.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(this);

        Log.e("sourceUri", "" + sourceUri.toString());
        Log.e("destinationUri", "" + destinationUri.toString());

    }

    // handles the crop result and the return from the signature screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                Log.d("getUrionResult", "here -1 : " + resultCode);
                // Only a successful crop with a non-null output Uri moves on to RewardActivity,
                // which receives the Uri as a string under "imageUri". A cancelled crop falls
                // through both branches and does nothing.
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        final Uri resultUri = UCrop.getOutput(data);
                        if (resultUri != null) {
                            String newUri = resultUri.toString();

                            Intent i = new Intent(context, RewardActivity.class);
                            i.putExtra("imageUri", newUri);
                            startActivity(i);
                        }

                        Log.d("getUrionResult", "" + resultUri);
                    }

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // On RESULT_ERROR, UCrop carries the Throwable in the result intent; it is
                    // logged and the user stays on this screen.
                    final Throwable cropError = UCrop.getError(data);
                    Log.e("ImagePopupActivity", "Crop error: " + cropError);
                }
                break;
                case 303:
// Both caches are skipped so the file now at imgPath is read again from disk, instead of an
// earlier cached decode of the same path.
Glide.with(ImagePopupActivity.this).load(imgPath)
    .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(imageView);
                break;
        }
    }

    private void fbInterstitialAdLoad() {
        // Called on each AdMob load failure, so each call builds a new Facebook interstitial and
        // attaches a fresh listener before any load request.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.FB_INTERSTITIAL_AD_IMAGE_POP_UP_ACTIVITY_UNIT_ID));

        // Set listeners for the Interstitial Ad
        fbInterstitialAd.setAdListener(
                new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        Log.e("ImagePopupActivity", "Interstitial ad displayed.");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        Log.e("ImagePopupActivity", "Interstitial ad dismissed.");
                        // OCR takes priority: when it is pending, no reload is requested and the
                        // other flags are not checked. Otherwise the next ad is requested first,
                        // and then every pending share, delete or save flag is cleared and run.
                        if (isOcrEnabled) {
                            isOcrEnabled = false;
                            nextStep(imgPath);
                        } else {
                            if (fbInterstitialErrorCounter < 1) {
                                requestFbInterstitial();
                            }
                            if (isShareEnabled) {
                                isShareEnabled = false;
                                shareDocument();
                            }
                            if (isDeleteEnabled) {
                                isDeleteEnabled = false;
                                delete();
                            }
                            if (isSaveEnabled) {
                                isSaveEnabled = false;
                                saveInGallery();
                            }
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        fbInterstitialErrorCounter++;
                        // An error also runs any pending action, so a click that showed no ad is
                        // not lost. When nothing is pending, the error only counts toward the
                        // reload limit.
                        if (isOcrEnabled) {
                            isOcrEnabled = false;
                            nextStep(imgPath);
                        }
                        if (isShareEnabled) {
                            isShareEnabled = false;
                            shareDocument();
                        }
                        if (isDeleteEnabled) {
                            isDeleteEnabled = false;
                            delete();
                        }
                        if (isSaveEnabled) {
                            isSaveEnabled = false;
                            saveInGallery();
                        }
                        Log.e("ImagePopupActivity", "Interstitial ad failed to load: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.d("ImagePopupActivity", "Interstitial ad is loaded and ready to be displayed!");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        Log.d("ImagePopupActivity", "Interstitial ad clicked!");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.d("ImagePopupActivity", "Interstitial ad impression logged!");
                    }
                });
        // Only the first load attempt is made here; once an error has raised the counter to 1,
        // later calls only build the ad object.
        if (fbInterstitialErrorCounter < 1) {
            requestFbInterstitial();
        }

    }

    private void requestFbInterstitial() {
        // REMOVE_ADS is read again on every request, so setting it during the session stops
        // further loads.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd();
            }
        }
    }

    private void admobInterstitialAddLoad() {
        // The ad unit id must be set before loadAd is called, which happens only in
        // requestAdmobInterstitial after the listener is attached.
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_IMAGE_POP_UP_ACTIVITY_UNIT_ID));

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            // runs the action that was waiting for the ad to close
            @Override
            public void onAdClosed() {
                Log.d("ImagePopupActivity", "onAdClosed");
                // The closing logic mirrors the Facebook dismiss handler: OCR runs alone and no
                // new ad is requested for it; otherwise the next ad is requested, and each pending
                // action is then cleared and run.
                if (isOcrEnabled) {
                    isOcrEnabled = false;
                    nextStep(imgPath);
                } else {
                    if (admobInterstitialErrorCounter < 1) {
                        requestAdmobInterstitial();
                    }
                    if (isShareEnabled) {
                        isShareEnabled = false;
                        shareDocument();
                    }
                    if (isDeleteEnabled) {
                        isDeleteEnabled = false;
                        delete();
                    }
                    if (isSaveEnabled) {
                        isSaveEnabled = false;
                        saveInGallery();
                    }
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each AdMob failure raises the counter, which stops further AdMob reloads, and
                // hands off to a Facebook interstitial.
                admobInterstitialErrorCounter++;
                fbInterstitialAdLoad();
                Log.d("ImagePopupActivity", "onAdFailedToLoad: " + errorCode);
            }
        };
        admobInterstitialAd.setAdListener(adListener);
        if (admobInterstitialErrorCounter < 1) {
            requestAdmobInterstitial();
        }
    }

    private void requestAdmobInterstitial() {
        // Besides REMOVE_ADS, the null check matters because this can be reached only after
        // admobInterstitialAddLoad has created the ad.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (admobInterstitialAd != null) {
                admobInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared failure flag is cleared each time this screen comes to the foreground.
        SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, false);
        // imgPath must be non-null here, since isEmpty is called on it directly. The image is
        // reloaded on every resume with caches bypassed, so changes made by the recrop screen are
        // shown on return.
        if (!imgPath.isEmpty()) {
            Glide.with(ImagePopupActivity.this).load(imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Facebook interstitial is destroyed when the activity is destroyed.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
    }

}
