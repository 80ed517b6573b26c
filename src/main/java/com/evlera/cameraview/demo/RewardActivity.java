/*
 * Runs text recognition on one image and gates the paid recognition mode behind a stored point
 * balance. onCreate reads the image source from the intent, opens DialogHelper's OCR dialog,
 * preloads an interstitial and starts billing. Closing that dialog calls onDismiss, which either
 * recognizes on the device right away (position 20) or opens a points dialog that leads to
 * processImage, a rewarded video or a purchase. A successful result is kept in resultText and
 * passed to ScanImageActivity after any interstitial closes. A failed result offers a new image,
 * which goes through the chooser and the crop screen and back into processImage(20). The ad
 * loaders fall back from AdMob to Facebook, and the error counters stop any network that has
 * already failed once.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evlera.cameraview.utils.CheckInternetConnection;
import com.evlera.cameraview.utils.DialogHelper;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.notifications.firebase.utils.TinyDB;
import com.cylator.ScanImageActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RewardActivity extends AppCompatActivity implements DialogHelper.DialogHelperDismissListener, BillingProcessor.IBillingHandler {

    /**
     * Product id passed to billingProcessor.purchase, isPurchased and consumePurchase.
     * onProductPurchased checks the same id as a literal string, so both must be changed together.
     */
    public static final String PURCHASING_ID = "purchase_ocr_credits";
    /**
     * TinyDB key that onCreate rewrites on every start with whether the billing library reports
     * the product as owned.
     */
    public static final String OCR_CREDITS_PURCHASED = "OCR_CREDITS_PURCHASED";
    /**
     * String form of the image to recognize. It comes from the intent and is replaced by the crop
     * output in onActivityResult. processImage always builds the recognizer input from it.
     */
    private String imageUri;
    /**
     * When it equals "activityCamera", the preview uses the first bitmap in
     * CameraActivity.bitmapsList instead of imageUri.
     */
    private String status;
    private Activity context;
    private RelativeLayout progressbarlay;
    private TextView progressText;
    private AppCompatImageView image_preview;
    /**
     * Recognition mode stored by onDismiss. 20 means on-device and free, and any other value uses
     * the cloud and costs a point. The reward, purchase and dialog callbacks later read this field
     * rather than a parameter.
     */
    private int position;
    private AlertDialog.Builder builder;
    TinyDB tinyDB;
    private RewardedAd rewardedAd;
    private RewardedVideoAd rewardedVideoAd;
    private BillingProcessor billingProcessor;
    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    /**
     * Each counter starts at 0 and is incremented when its network fails. Loads are guarded by
     * counter < 1, so each network gets at most one failed attempt per activity instance.
     */
    private int admobRewardedErrorCounter = 0;
    private int fbRewardedErrorCounter = 0;
    private int admobInterstitialErrorCounter = 0;
    private int fbInterstitialErrorCounter = 0;

    /**
     * Set by the recognition success listener before any interstitial is shown. startNextActivity
     * reads it after the ad closes.
     */
    private String resultText;
    private boolean disableBackPress;

    /**
     * Reset only when an AdMob rewarded load starts and set by both reward callbacks. The close
     * callbacks use it to decide whether to reopen the points dialog.
     */
    private boolean rewardEarned = false;

    /**
     * Request code passed with PERMISSIONS when storage and camera access are asked for together
     * before selectImage.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Captured once when the activity is constructed, so every capture in this instance reuses the
     * file name img_<millis>.jpg, for example img_5000.jpg.
     */
    private String currentTime = String.valueOf(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward);
        // Kept as an Activity so that dialogs, toasts and resources all use this window.
        context = this;
        tinyDB = new TinyDB(context);
        if (getIntent() != null) {
            imageUri = getIntent().getStringExtra("imageUri");
            status = getIntent().getStringExtra("status");
        }

        progressbarlay = findViewById(R.id.progressbarlay_video);
        progressText = findViewById(R.id.progressText);
        image_preview = findViewById(R.id.imgPreview);

        // The listener must be registered before the dialog is shown so that its dismissal reaches
        // onDismiss.
        DialogHelper.setListenerDismiss(this);

        DialogHelper.showOcrDialog(context);

        // Interstitial preload runs only when REMOVE_ADS is false and the device is online. If it
        // is skipped, both ad fields stay null and processImage goes straight to
        // startNextActivity.
        if (!tinyDB.getBoolean("REMOVE_ADS")) {
            if (NetworkUtil.getConnectivityStatus(context)) {
                admobInterstitialAddLoad();
            }
        }

        // The processor must be initialized before isPurchased is queried just below.
        billingProcessor = new BillingProcessor(this, getResources().getString(R.string.LICENSE_KEY), this);
        billingProcessor.initialize();

        if (billingProcessor.isPurchased(PURCHASING_ID)) {
            tinyDB.putBoolean(OCR_CREDITS_PURCHASED, true);
        } else {
            tinyDB.putBoolean(OCR_CREDITS_PURCHASED, false);
        }
    }

    /**
     * Recognizes the text in imageUri with the recognizer chosen by position. On success it
     * charges a point in cloud mode and moves on through an interstitial or startNextActivity. On
     * failure, or when the image can't be opened, it shows the retry dialog.
     */
    private void processImage(final int position) {
        Bitmap bitmap = null;

        // Picks the source the same way onResume does. A URI that can't be read finishes the
        // activity with a toast.
        if (status != null) {
            if (!status.isEmpty() && status.equals("activityCamera")) {

                bitmap = CameraActivity.bitmapsList.get(0).getImage();
            } else {

                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                    Toast.makeText(context, "Can't read image", Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
            } catch (IOException e) {
                e.printStackTrace();
                finish();
                Toast.makeText(context, "Can't read image", Toast.LENGTH_SHORT).show();
            }
        }

        // The overlay stays visible until one of the listeners or the null-image branch hides it.
        progressText.setText(context.getResources().getString(R.string.extracting_text));
        progressbarlay.setVisibility(View.VISIBLE);

        FirebaseVisionImage image2d = null;

        try {
            // An IOException here leaves image2d null, and the else branch at the end handles that
            // without calling the recognizer.
            image2d = FirebaseVisionImage.fromFilePath(context, Uri.parse(imageUri));

        } catch (IOException e) {
            e.printStackTrace();
        }

        FirebaseVisionTextRecognizer detector = null;

        // Position 20 uses the on-device recognizer, anything else the cloud one
        if (position == 20) {
            detector = FirebaseVision.getInstance()
                    .getOnDeviceTextRecognizer();
        } else {
            detector = FirebaseVision.getInstance().getCloudTextRecognizer();
        }


        if (image2d != null) {
            // processImage on the detector returns at once, and the listeners run later on the
            // main thread.
            Task<FirebaseVisionText> result =
                    detector.processImage(image2d)
                            .addOnSuccessListener((FirebaseVisionText text) -> {

                                resultText = text.getText();
                                // The point is charged only after a cloud result arrives, so a
                                // failed scan costs nothing. For example, a balance of 3 becomes
                                // 2.
                                if (position != 20) {

                                    int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);
                                    points = points - 1;
                                    SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points);
                                }

                                // Both interstitial close listeners call startNextActivity, so the
                                // next screen opens after the ad is dismissed. With neither ad
                                // loaded, it opens at once.
                                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                                    admobInterstitialAd.show();
                                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                    fbInterstitialAd.show();
                                } else {
                                    startNextActivity();
                                }

                                progressbarlay.setVisibility(View.GONE);

                            })
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.d("rslterro", "Error : " + e.toString());

                                            Toast.makeText(context,
                                                    context.getResources().getString(R.string.failed_to_scan),
                                                    Toast.LENGTH_SHORT).show();

                                            progressbarlay.setVisibility(View.GONE);

                                            // Marks the failure in shared preferences. Either
                                            // button of showDialogForPicture clears it again.
                                            SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, true);

                                            // Showing a dialog on a finishing activity would fail
                                            // to attach to its window, so every dialog path checks
                                            // isFinishing first.
                                            if (!isFinishing()) {
                                                showDialogForPicture();
                                            }

                                        }
                                    });
        } else {
            // Reached when the image could not be opened as a file path, and it ends in the same
            // retry dialog as a recognition failure.
            Log.d("rslterror", "Error");
            progressbarlay.setVisibility(View.GONE);
            if (!isFinishing()) {
                showDialogForPicture();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The back dialog is shown only while this flag is true, which is between onResume and onStop.
        visible = true;

        // onActivityResult runs before onResume, so after a crop the preview shows the cropped
        // image unless the source is the camera screen's bitmap list.
        if (status != null) {
            if (!status.isEmpty() && status.equals("activityCamera")) {

                Bitmap bitmap = CameraActivity.bitmapsList.get(0).getImage();
                image_preview.setImageBitmap(bitmap);
            } else {
                image_preview.setImageURI(Uri.parse(imageUri));
            }
        } else {
            image_preview.setImageURI(Uri.parse(imageUri));
        }
    }

    /**
     * Opens ScanImageActivity with the text and closes this screen. A null or empty result opens
     * the retry dialog instead. Called from the success listener and from the interstitial close
     * and error callbacks.
     */
    private void startNextActivity() {
        if (resultText != null) {
            if (!resultText.isEmpty()) {

                Intent intent = new Intent(context, ScanImageActivity.class);
                intent.putExtra("resultText", resultText);
                startActivity(intent);
                finish();
            } else {
                if (!isFinishing()) {
                    showDialogForPicture();
                }
            }
        } else {
            if (!isFinishing()) {
                showDialogForPicture();
            }
        }
    }

    private void showDialogForReward(final int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }

        // Builds an HTML title. With 4 points it reads as the remaining-points label followed by a
        // green bold 4.
        String explanation = context.getResources().getString(R.string.one_scan_consumes);

        String points = String.valueOf(SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context));
        String rem = context.getResources().getString(R.string.ocr_points_remaining);
        String title = rem + "<font color=\"#1ABC9C\"><bold>" + points + "</bold></font>";

        String message = context.getResources().getString(R.string.select_option_get_more_ocr_points) + "<br><font color=\"#A1A3A5\"> " + explanation + " </font></br>";

        builder.setTitle(Html.fromHtml(title));
        builder.setMessage(Html.fromHtml(message))
                .setPositiveButton(context.getResources().getString(R.string.get_points), (dialog, which) -> {
                    showItemPurchasingDialog("buyCredits");
                })
                .setNegativeButton("Ok", (dialog, which) -> {

                    if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context) > 0) {
                        processImage(position);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.zero_points_left), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

        // The free-points button appears only below 30, the same cap the reward callbacks use
        // before adding 5.
        if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context) < 30) {
            builder.setNeutralButton(context.getResources().getString(R.string.free_points), (dialog, which) -> {

                showItemPurchasingDialog("going_to_watch");

            });
        }
        // Not cancelable, so the user has to pick one of the buttons.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        if (!isFinishing()) {
            dialog.show();
        }

        // AlertDialog creates its buttons when it is shown, so the colors are set after show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Callback from DialogHelper when the OCR dialog closes. The chosen position is stored in the
     * field for the later dialogs and ad callbacks. Mode 20 skips the internet check and the
     * points entirely. Any other mode needs a connection, and without one the OCR dialog opens
     * again.
     */
    @Override
    public void onDismiss(int position, String type, String code) {

        this.position = position;
        if (position != 20)

        {
            if (new CheckInternetConnection().isInternetAvailable(context)) {

                if (!isFinishing()) {
                    showDialogForReward(position);
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_internet_lang), Toast.LENGTH_SHORT).show();
                DialogHelper.showOcrDialog(context);
            }
        } else {
            processImage(position);
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog. Only its positive button
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }
        builder.setTitle(context.getResources().getString(R.string.changes_not_saved))
                .setMessage(context.getResources().getString(R.string.sure_to_go_back))
                .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();

        // The dialog is shown only between onResume and onStop, as the visible flag tracks.
        if (visible) {
            dialog.show();
        }

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Billing gets the result first. When handleActivityResult does not consume it, the result
        // is passed to the superclass, and the checks below run in either case.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Request code 1 is the chooser started by selectImage.
            if (requestCode == 1) {

                final boolean isCamera;

                // A camera app that writes to the EXTRA_OUTPUT target often returns no data URI,
                // so that case counts as a capture. A data URI without an action counts as a
                // gallery pick.
                if (data == null || data.getData() == null) {

                    isCamera = true;
                } else {

                    final String action = data.getAction();
                    if (action == null) {

                        isCamera = false;
                    } else {

                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                if (isCamera) {
                    // The field is null when the activity was recreated during capture, so the URI
                    // that selectImage saved in TinyDB under "URI" is restored.
                    if (outputFileUri == null) {

                        String uri = tinyDB.getString("URI");

                        outputFileUri = Uri.parse(uri);
                    }

                    if (outputFileUri != null) {
                        nextStep(outputFileUri);
                    } else {

                        return;
                    }
                } else {

                    // Gallery picks use the returned content URI, and both paths go on to the crop
                    // screen.
                    final Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {

                        nextStep(selectedImageUri);
                    } else {

                        return;
                    }
                }

            }

        }

        // UCrop reports under its own request code. A cropped result replaces imageUri and is
        // recognized in on-device mode 20, so a retried image costs no points.
        if (requestCode == UCrop.REQUEST_CROP) {


            Log.d("getUrionResult", "here -1 : " + resultCode);
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");


            if (resultCode == RESULT_OK && data != null) {
                final Uri resultUri = UCrop.getOutput(data);

                if (resultUri != null) {
                    imageUri = resultUri.toString();

                    processImage(20);
                }

                Log.d("getUrionResult", "" + resultUri);
            }
        }

        // Only logs the crop error and leaves the activity as it is.
        if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("Croppp", "Crop error: " + UCrop.getError(data));
        }
    }

    /**
     * Retry dialog shown after a failed or empty scan. Choosing another image first tries to queue
     * an interstitial for the next result, then asks for permissions or opens the chooser. No
     * clears the failure flag and closes the activity.
     */
    private void showDialogForPicture() {
        builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        builder.setTitle(context.getResources().getString(R.string.error_on_ocr))
                .setMessage(context.getResources().getString(R.string.unable_to_extract_text))
                .setPositiveButton(context.getResources().getString(R.string.select_another_image), (dialog, which) -> {

                    if (admobInterstitialErrorCounter < 1) {
                        // Reloads use the ad objects already built by the preload, and each
                        // request method does nothing while its ad object is null.
                        requestAdmobInterstitial();
                    } else if (fbRewardedErrorCounter < 1) {
                        requestFbInterstitial();
                    }
                    SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, false);

                    // Runtime permissions apply only above API 22. When they are missing, this
                    // click only requests them and does not open the chooser.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                        if (!hasPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(RewardActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else {

                            selectImage();
                        }
                    } else {

                        selectImage();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.no), (dialog, which) -> {

                    SharedPreferencesHelper.getInstance().SET_IS_FAILED(context, false);
                    finish();
                });

        AlertDialog dialog = builder.create();

        if (!isFinishing()) {
            dialog.show();
        }

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Dead-end dialog used when the Facebook rewarded ad fails and there are no points left, and
     * its only button closes the activity.
     */
    private void showDialogForRewardError() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }
        builder.setTitle(context.getResources().getString(R.string.error))
                .setMessage(context.getResources().getString(R.string.please_try_again_later))
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                    finish();
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();

        if (!isFinishing()) {
            dialog.show();
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Target file for camera captures. selectImage also saves it as a string under "URI" so that
     * onActivityResult can restore it after the activity is recreated.
     */
    Uri outputFileUri;

    /**
     * Builds one chooser. The gallery ACTION_PICK intent is the main choice, and each installed
     * camera app is added as an extra initial intent that writes to the same output URI.
     */
    private void selectImage() {

        String imageName = "img_" + currentTime + ".jpg";
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for this app, or getUriForFile throws.
        outputFileUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName));


        if (outputFileUri != null) {
            tinyDB.putString("URI", String.valueOf(outputFileUri));
        }
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // One explicit intent is made per resolved camera activity so that each can get the output
        // URI and the write grant.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            if (outputFileUri != null) {
                // "output" is the value of MediaStore.EXTRA_OUTPUT. The write flag lets the camera
                // app write through the content URI.
                intent.putExtra("output", outputFileUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, context.getResources().getString(R.string.select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // Request code 1 is what onActivityResult checks for camera and gallery results.
        startActivityForResult(chooserIntent, 1);

    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all give true.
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


    private void nextStep(final Uri selectedImageUri) {
        cropImage(selectedImageUri);

    }

    /**
     * Opens UCrop with free-form cropping and 80% JPEG quality. The output always goes to the same
     * cache file, test.jpg, so each crop overwrites the last one. The result comes back under
     * UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri sourceUri) {
        String destinationFileName = "test.jpg";
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(80);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_icon_unselect_color));
        options.setToolbarWidgetColor(getResources().getColor(R.color.ucrop_icon_unselect_color));
        options.setToolbarTitle("Crop Photo");
        options.setFreeStyleCropEnabled(true);

        UCrop.of(sourceUri, destinationUri).withOptions(options).start(this);

        Log.e("sourceUri", "" + sourceUri.toString());
        Log.e("destinationUri", "" + destinationUri.toString());

    }

    //-------------------------------Admob rewarded ads----------------------

    private void showAdmobRewardedVideo(final int position) {
        // Runs from the load callback and shows the ad only if it reports loaded. Its callbacks
        // either credit the points or reopen the points dialog.
        final Activity activityContext = RewardActivity.this;

        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {

                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.

                }

                // A close without a reward shows a toast and reopens the points dialog for the
                // stored position.
                @Override
                public void onRewardedAdClosed() {
                    disableBackPress = false;

                    if (!rewardEarned) {
                        Toast.makeText(activityContext, activityContext.getResources().getString(R.string.didnt_watch_comp_video), Toast.LENGTH_SHORT).show();

                        if (!isFinishing()) {
                            showDialogForReward(RewardActivity.this.position);
                        }
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    rewardEarned = true;
                    disableBackPress = false;

                    // Adds 5 only while the balance is under 30. For example, 27 becomes 32, but
                    // 30 stays 30.
                    int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);

                    if (points < 30) {
                        points = points + 5;
                        SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points);
                    }

                    showItemPurchasingDialog("videoWatched");
                    // User earned reward.
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                }
            };
            // The loading overlay is hidden just before the ad takes the screen.
            progressbarlay.setVisibility(View.GONE);
            rewardedAd.show(this, adCallback);

        }
    }


    /**
     * Resets rewardEarned, shows the loading overlay and makes a new RewardedAd on every call. A
     * successful load shows the ad at once. A failed load counts the error and falls back to
     * Facebook.
     */
    public void createAndLoadAdmobRewardedAd(int position) {
        rewardEarned = false;
        progressText.setText(getResources().getString(R.string.loading_video));
        progressbarlay.setVisibility(View.VISIBLE);
        rewardedAd = new RewardedAd(this,
                context.getResources().getString(R.string.ADMOB_REWARDED_AD_UNIT_ID));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

                showAdmobRewardedVideo(position);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                admobRewardedErrorCounter++;
                progressbarlay.setVisibility(View.GONE);
                createAndLoadFbRewardedAd(position);
            }
        };
        // Once an AdMob rewarded load has failed, this and later calls build the ad but skip
        // loading it.
        if (admobRewardedErrorCounter < 1) {
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }


    //-------------------------------Fb rewarded ads----------------------

    public void createAndLoadFbRewardedAd(final int fposition) {
        // Facebook fallback for the rewarded video. A successful load shows the ad at once. A
        // failure still scans if any points remain, and otherwise shows the error dialog.
        progressbarlay.setVisibility(View.VISIBLE);

        rewardedVideoAd = new RewardedVideoAd(this, context.getResources().getString(R.string.FB_REWARDED_AD_UNIT_ID));

// Set the ad listener.

        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load.
                Log.e("Croppp", "Rewarded video ad failed to load: " + error.getErrorMessage());
                progressbarlay.setVisibility(View.GONE);
                fbRewardedErrorCounter++;

                // Falling back to the scan uses the existing balance, and the cloud success
                // listener charges it as usual.
                if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context) > 0) {
                    processImage(fposition);
                } else {
                    if (!isFinishing()) {
                        showDialogForRewardError();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed!
                Log.d("Croppp", "Rewarded video ad is loaded and ready to be displayed!");
                progressbarlay.setVisibility(View.GONE);
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked!
                Log.d("Croppp", "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded video ad impression logged.
                Log.d("Croppp", "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The video has been played to the end.
                disableBackPress = false;
                rewardEarned = true;
                // The same 5-point credit capped at 30 as the AdMob reward, followed by the
                // thank-you dialog.
                int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);

                if (points < 30) {
                    points = points + 5;
                    SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points);
                }
                showItemPurchasingDialog("videoWatched");
            }

            @Override
            public void onRewardedVideoClosed() {
                // Reopens the points dialog only when the video closed before it finished.
                if (!rewardEarned) {
                    Toast.makeText(context, context.getResources().getString(R.string.didnt_watch_comp_video), Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
                        showDialogForReward(RewardActivity.this.position);
                    }
                }
                // The rewarded video ad was closed.
            }
        });
        // Skips loading once a Facebook rewarded load has failed in this instance.
        if (fbRewardedErrorCounter < 1) {
            rewardedVideoAd.loadAd();
        }
    }


    @Override
    protected void onDestroy() {
        // Facebook ad objects and the billing connection are released here, before the superclass
        // teardown.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }


    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        // Reads purchaseData from the details without a null check.
        Log.d("onProductPurchased", "onProductPurchased: " + transactionDetails.purchaseInfo.purchaseData);
        // Credits 30 points once ownership is confirmed. For example, 2 becomes 32. It then shows
        // the purchased dialog, whose OK consumes the product so it can be bought again.
        boolean isPurchased = billingProcessor.isPurchased("purchase_ocr_credits");

        if (String.valueOf(isPurchased).equals("true")) {
            int points = SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context);
            points = points + 30;
            SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context, points);

            Toast.makeText(context, context.getResources().getString(R.string.purchased_succesfully), Toast.LENGTH_SHORT).show();
            showItemPurchasingDialog("purchased");
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }


    /**
     * Shows one of four dialogs picked by dialogType: "buyCredits", "purchased", "videoWatched" or
     * "going_to_watch". The purchased and video dialogs continue the scan with the stored
     * position.
     */
    private void showItemPurchasingDialog(String dialogType) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }
        if (dialogType.equals("buyCredits")) {

            String title = context.getResources().getString(R.string.going_to_purchase);
            String rem = context.getResources().getString(R.string.ocr_credits);
            // The literal 30 matches the 30 points that onProductPurchased adds.
            String message = title + "<font color=\"#1ABC9C\"><bold> 30 </bold></font>" + rem;

            builder.setTitle(context.getResources().getString(R.string.ocr_credits_ex))
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(context.getResources().getString(R.string.purchase), (dialog, which) -> {
                        billingProcessor.purchase(RewardActivity.this, PURCHASING_ID);
                    })
                    .setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });

        } else if (dialogType.equals("purchased")) {
            String points = String.valueOf(SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context));
            String title = context.getResources().getString(R.string.cong_you_have_purchased);
            String rem = context.getResources().getString(R.string.ocr_credits);
            String message = title + "<font color=\"#1ABC9C\"><bold>" + points + "</bold></font>" + rem;

            builder.setTitle(context.getResources().getString(R.string.purchased_succesfully))
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                        // Consuming before the scan is what lets the same product id be purchased
                        // again later.
                        billingProcessor.consumePurchase(PURCHASING_ID);
                        processImage(position);
                    });
        } else if (dialogType.equals("videoWatched")) {
            String points = String.valueOf(SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context));
            String title = context.getResources().getString(R.string.congo_you_have_earned);
            String rem = context.getResources().getString(R.string.ocr_credits);
            String message = title + "<font color=\"#1ABC9C\"><bold>" + points + "</bold></font>" + rem;

            builder.setTitle(context.getResources().getString(R.string.thankyou_for_watching_video))
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                        processImage(position);
                    });
        } else if (dialogType.equals("going_to_watch")) {

            builder.setTitle(context.getResources().getString(R.string.watch_video_for))
                    .setMessage(context.getResources().getString(R.string.you_will_rewarded))
                    .setPositiveButton(context.getResources().getString(R.string.watch), (dialog, which) -> {

                        // The balance is checked again at click time, since it may have reached 30
                        // since the dialog opened.
                        if (SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context) < 30) {
                            createAndLoadAdmobRewardedAd(position);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.avail), Toast.LENGTH_SHORT).show();
                        }


                    })
                    .setNegativeButton(context.getResources().getString(R.string.later), (dialog, which) -> {

                        // Later returns to the points dialog rather than closing, so the user
                        // stays in the choice loop.
                        if (!isFinishing()) {
                            showDialogForReward(RewardActivity.this.position);
                        }

                    });

        }

        AlertDialog dialog = builder.create();


        if (!isFinishing()) {
            dialog.show();
        }
        // The colors are set after show, as in the other dialogs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));

    }

    //-------------------------------FB interstitial ads----------------------
    private void fbInterstitialAdLoad() {
        // Built only after the AdMob interstitial fails to load. Its dismissal and its error both
        // call startNextActivity, so the flow goes on whether or not the ad appears.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.FB_INTERSTITIAL_AD_SCAN_IMAGE_ACTIVITY_UNIT_ID));
// Set the ad listener.
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("Croppp", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Croppp", "Interstitial ad dismissed.");

                startNextActivity();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                fbInterstitialErrorCounter++;
                startNextActivity();
                Log.e("Croppp", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("Croppp", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("Croppp", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("Croppp", "Interstitial ad impression logged!");
            }
        });

        // Loads only if no Facebook interstitial has failed yet in this instance.
        if (fbInterstitialErrorCounter < 1) {

            requestFbInterstitial();
        }
    }

    private void requestFbInterstitial() {
        // REMOVE_ADS is read again on every request, so an ad removal bought during this activity
        // takes effect before the next load.
        boolean removeAdsPurchased = new TinyDB(context).getBoolean("REMOVE_ADS");

        if (!removeAdsPurchased) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd();
            }
        }
    }

    /**
     * True from onResume to onStop. onBackPressed reads it before showing its dialog.
     */
    private boolean visible = false;

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    //---------------------------admob interstitial ads---------------------------------------
    private void admobInterstitialAddLoad() {
        // Builds the AdMob interstitial and loads it unless it has already failed. A failure
        // counts the error and switches to the Facebook interstitial. Closing the ad calls
        // startNextActivity.
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_SCAN_IMAGE_ACTIVITY_UNIT_ID));

        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                startNextActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                admobInterstitialErrorCounter++;

                // Every AdMob load failure rebuilds the Facebook interstitial, and that loader
                // then applies its own error counter.
                fbInterstitialAdLoad();

                Log.d("Croppp", "onAdFailedToLoad: " + errorCode);
            }

        });

        if (admobInterstitialErrorCounter < 1) {
            requestAdmobInterstitial();
        }


    }

    private void requestAdmobInterstitial() {
        // Same REMOVE_ADS check as the Facebook request. Each call sends a fresh AdRequest to the
        // existing ad object.
        boolean removeAdsPurchased = new TinyDB(context).getBoolean("REMOVE_ADS");
        if (!removeAdsPurchased) {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
    }

}
