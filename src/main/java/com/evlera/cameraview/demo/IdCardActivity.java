/*
 * Shows the two sides of a card, each rotated 90 degrees, from the shared static lists in
 * CameraActivity (index 0 is the front, 1 the back), and lets the user edit, save, share, delete
 * or finish the card. With the extra status "subActivity" the screen reopens a stored card: it
 * derives fileName from srcFileName and reloads both lists from files in subFolderPath; otherwise
 * it works on lists that are already filled. Save, share and delete first show an interstitial ad
 * if one is loaded, and the matching pending flag makes the ad's close or error callback run the
 * action afterwards. Editing opens CollectionImagesActivity for result 101; on return the views
 * are refreshed and, for a stored card, AsyncTaskSaveImages rewrites the composed image and both
 * side images.
 */
package com.evlera.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.IdCardImageView;
import com.evlera.cameraview.utils.NetworkUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.notifications.firebase.utils.TinyDB;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IdCardActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Shows CameraActivity.bitmapsList entry 0 rotated by 90 degrees; back_page does the same for
     * entry 1.
     */
    private IdCardImageView front_page;
    private IdCardImageView back_page;
    private AppCompatTextView btn_edit;
    /**
     * The card layout that is drawn into bitmap_temp, sized to rl_header's current width and
     * height.
     */
    private LinearLayout ll_capture;
    private RelativeLayout rl_header;
    private TextView tv_progress;
    private RelativeLayout progressbarlay;
    private Context context;
    /**
     * Set when the edit screen is launched and not cleared in this class; onActivityResult saves
     * images only while it is true.
     */
    private boolean isEditEnabled = false;
    /**
     * Share, delete and save are pending actions: each is true only while an interstitial is on
     * screen, and the ad's close or error callback clears it and runs the action.
     */
    private boolean isShareEnabled = false;
    private boolean isDeleteEnabled = false;
    private boolean isSaveEnabled = false;

    /**
     * Failed AdMob loads; once it reaches 1, no further AdMob request is made and loading moves to
     * the Facebook interstitial.
     */
    private int admobInterstitialErrorCounter = 0;
    private InterstitialAd admobInterstitialAd;
    /**
     * Facebook ad errors; once it reaches 1, neither the initial load nor a reload after dismissal
     * sends a new request.
     */
    private int fbInterstitialErrorCounter = 0;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private String TAG = "IDCARD";
    /**
     * srcFileName without its first eight characters, e.g. "COLLAGE_card.jpg" gives "card.jpg",
     * from which the files ".ID_CARD_1_card.jpg" and ".SRC_1_.ID_CARD_1_card.jpg" are named.
     */
    private String fileName;
    private String subFolderPath;
    private String imgPathG;
    private String imgPath;
    /**
     * Static, so the rendered card is kept independent of this activity instance; Done and the
     * save task both overwrite it just before use.
     */
    public static Bitmap bitmap_temp;
    /**
     * The "GOT_RESULT" extra from the last edit result, or null.
     */
    private String result = null;
    private String status;
    private String srcFileName;
    /**
     * True while AsyncTaskSaveImages is running, from onPreExecute to onPostExecute.
     */
    private boolean disableBackPress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        context = IdCardActivity.this;
        setSupportActionBar(findViewById(R.id.toolbar));
        progressbarlay = findViewById(R.id.progressbarlay);
        tv_progress = findViewById(R.id.tv_progress);
        ll_capture = findViewById(R.id.ll_capture);
        rl_header = findViewById(R.id.rl_header);
        btn_edit = findViewById(R.id.btn_edit);
        AppCompatTextView btn_save = findViewById(R.id.btn_save);
        AppCompatTextView btn_delete = findViewById(R.id.btn_delete);
        AppCompatImageView btn_share = findViewById(R.id.btn_share);
        AppCompatImageView btn_done = findViewById(R.id.btn_done);
        AppCompatImageView btnBack = findViewById(R.id.btnBack);
        front_page = findViewById(R.id.front_page);
        back_page = findViewById(R.id.back_page);

        btnBack.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Ads load only when "REMOVE_ADS" is false and the device is online; otherwise both
        // interstitial fields stay null and every ad-gated action runs at once.
        if (!new TinyDB(context).getBoolean("REMOVE_ADS") && NetworkUtil.getConnectivityStatus(context))
        {
            admobInterstitialAddLoad();
        }
        try
        {
            Intent intent = getIntent();
            status = intent.getStringExtra("status");
            // "subActivity" means a stored card is reopened; in this mode Done is hidden and the
            // file paths come from the intent.
            if (status != null && !status.isEmpty() && status.equals("subActivity"))
            {

                btn_done.setVisibility(View.GONE);
                imgPath = intent.getStringExtra("imgPath");
                imgPathG = intent.getStringExtra("imgPathG");
                srcFileName = intent.getStringExtra("getImgName");
                subFolderPath = intent.getStringExtra("subFolderPath");
                Log.e("IdCardActivity",""+imgPath);
                Log.e("IdCardActivity",""+imgPathG);
                Log.e("IdCardActivity",""+srcFileName);
                Log.e("IdCardActivity",""+subFolderPath);
                Log.e("IdCardActivity",""+fileName);
                // srcFileName must be non-null and at least eight characters long; otherwise the
                // exception skips the list reload below and is only logged by the catch.
                fileName=srcFileName.substring(8);
                // Fresh lists replace the shared ones so that index 0 is the front and index 1 the
                // back, as the add calls with explicit indexes show.
                CameraActivity.bytesSourceList = new ArrayList<>();
                CameraActivity.bitmapsList = new ArrayList<>();
                // Both source byte arrays come from the ".SRC_" files; a missing file yields an
                // empty array rather than an error.
                CameraActivity.bytesSourceList.add(0, fullyReadFileToBytes(1));
                CameraActivity.bytesSourceList.add(1, fullyReadFileToBytes(2));
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, so a
                // BitmapModel may hold a null image; onResume and onActivityResult skip null
                // images.
                CameraActivity.bitmapsList.add(0,new BitmapModel(getBitmapFromFile(1)));
                CameraActivity.bitmapsList.add(1,new BitmapModel(getBitmapFromFile(2)));
            }
            else
            {
                // Delete, save and share all work on imgPathG, which is only read from the intent
                // in the subActivity branch, so they are hidden here.
                btn_delete.setVisibility(View.GONE);
                btn_save.setVisibility(View.GONE);
                btn_share.setVisibility(View.GONE);

            }
        } catch (Exception e)
        {
            Log.e("imgPathERROR",e.getMessage());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The edit button is disabled when tapped and enabled again here, once the user returns to
        // this screen.
        btn_edit.setEnabled(true);
        if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0)
        {
            if (CameraActivity.bitmapsList.get(0).getImage() != null)
            {
                Bitmap bitmap = CameraActivity.bitmapsList.get(0).getImage();
                // Only the displayed copy is rotated 90 degrees; the list entry is what later gets
                // written to disk.
                Bitmap rotateBitmap = PhotoProcessing.rotate(bitmap, 90);
                front_page.setImageBitmap(rotateBitmap);

            }
        }
        if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0)
        {
            if (CameraActivity.bitmapsList.get(1).getImage() != null)
            {
                // Entry 1 is the back side, shown in back_page.
                Bitmap bitmap = CameraActivity.bitmapsList.get(1).getImage();

                Bitmap rotateBitmap = PhotoProcessing.rotate(bitmap, 90);

                back_page.setImageBitmap(rotateBitmap);

            }
        }
    }
    /**
     * Decodes ".ID_CARD_" + k + "_" + fileName in subFolderPath, where k is 1 for the front and 2
     * for the back; returns null when the file is missing or cannot be decoded.
     */
    private Bitmap getBitmapFromFile(int k) {

        File mFile = new File(subFolderPath, ".ID_CARD_" + k + "_" + fileName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);

    }
    /**
     * Reads ".SRC_k_.ID_CARD_k_" + fileName from subFolderPath into a byte array the size of the
     * file's length; k follows the same 1 and 2 convention as getBitmapFromFile.
     */
    byte[] fullyReadFileToBytes(int k) {
        File sourceFile = null;
        File sourcePath = new File(subFolderPath, ".SRC_"+k+"_.ID_CARD_" + k + "_" + fileName);
        sourceFile=new File(String.valueOf(sourcePath));

        // A missing file has length 0, so an empty array comes back. On an IOException an empty
        // array comes back too, and no error reaches the caller.
        int size = (int) sourceFile.length();
        byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourceFile))) {
            buf.read(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return bytes;
    }
    /**
     * Clears both shared lists so the next screen that uses CameraActivity's lists does not see
     * this card, then finishes without calling the superclass handler.
     */
    @Override
    public void onBackPressed()
    {
        if (CameraActivity.bytesSourceList != null)
        {
            CameraActivity.bytesSourceList.clear();
        }
        if (CameraActivity.bitmapsList != null)
        {
            CameraActivity.bitmapsList.clear();
        }
        finish();
    }

    /**
     * Renders v into a new ARGB_8888 bitmap of width by height; both must be positive or
     * Bitmap.createBitmap throws.
     */
    public Bitmap loadBitmapFromView(View v, int width, int height)
    {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        // Forces the view to the target bounds before drawing so its contents fit the bitmap.
        v.layout(0, 0, width, height);
        Drawable background = v.getBackground();
        if (background != null)
        {
            background.draw(c);
        } else
        {
            // With no background drawable the bitmap is filled white first, so transparent areas
            // do not come out black once compressed to JPEG.
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return b;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            // Same cleanup as onBackPressed.
            case R.id.btnBack:
                if (CameraActivity.bytesSourceList != null)
                {
                    CameraActivity.bytesSourceList.clear();
                }
                if (CameraActivity.bitmapsList != null)
                {
                    CameraActivity.bitmapsList.clear();
                }
                finish();
                break;

            case R.id.btn_delete:
                // The flag is set before the dialog opens and cleared again if the user picks No or
                // cancels the dialog.
                isDeleteEnabled = true;
                AlertDialog.Builder builderDelete;
                // Both branches build the same dialog with CustomRewardDialogStyle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    builderDelete = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else
                {
                    builderDelete = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }
                builderDelete.setTitle("Delete File")
                        .setMessage("Are you sure you want to delete?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Stays true while the ad is shown; the ad's close callback clears
                                // it and calls delete.
                                isDeleteEnabled = true;
                                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded())
                                {
                                    admobInterstitialAd.show();
                                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded())
                                {
                                    fbInterstitialAd.show();
                                } else
                                {
                                    // No ad is ready, so the flag is cleared before deleting
                                    // directly and a later ad callback does not delete a second
                                    // time.
                                    isDeleteEnabled = false;
                                    delete();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // User cancelled the dialog
                                isDeleteEnabled = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                isDeleteEnabled = false;
                            }
                        });
                // Create the AlertDialog object
                AlertDialog deleteDialog = builderDelete.create();
                deleteDialog.show();
                // Dialog buttons exist only after show(), so the colors are set after it.
                deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                break;

            // Unlike delete, no cancel listener is needed: isSaveEnabled is only set by the
            // positive button.
            case R.id.btn_save:
                AlertDialog.Builder builderSave;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    builderSave = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else
                {
                    builderSave = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }
                builderSave.setTitle("Save Picture")
                        .setMessage("Are you want to save pic in gallery?")
                        .setPositiveButton("Save", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Same ad-gated pattern as delete: the flag makes the ad's close
                                // or error callback run saveInGallery.
                                isSaveEnabled = true;
                                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded())
                                {
                                    admobInterstitialAd.show();
                                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded())
                                {
                                    fbInterstitialAd.show();
                                } else
                                {
                                    isSaveEnabled = false;
                                    saveInGallery();
                                }

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // User cancelled the dialog
                            }
                        });
                // Create the AlertDialog object
                AlertDialog saveDialog = builderSave.create();
                saveDialog.show();
                saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
                break;

            // Share has no confirmation dialog and goes straight through the ad gate.
            case R.id.btn_share:
                isShareEnabled = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded())
                {
                    admobInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded())
                {
                    fbInterstitialAd.show();
                } else
                {
                    isShareEnabled = false;
                    shareDocument();
                }
                break;

            case R.id.btn_edit:
                // Disabled until onResume to stop a second launch; request code 101 is the one
                // onActivityResult handles.
                btn_edit.setEnabled(false);
                isEditEnabled = true;
                Intent intent = new Intent(context, CollectionImagesActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                intent.putExtra("ACTIVITY_STATUS","id_card_activity");
                startActivityForResult(intent, 101);
                break;

            case R.id.btn_done:
                // The card is drawn before the next activity starts, while ll_capture is still
                // laid out; rl_header must already have a non-zero size.
                bitmap_temp = loadBitmapFromView(ll_capture,rl_header.getWidth(),rl_header.getHeight());
                Intent i = new Intent(context, SaveCollectionImagesActivity.class);
                i.putExtra("ACTIVITY_STATUS","id_card_activity");
                startActivity(i);
                srcFileName=null;
                break;
        }
    }

    /**
     * Removes the composed image at imgPathG and, for each side, both the ".SRC_" source file and
     * the side image, then opens ExplorerSubActivity and finishes.
     */
    private void delete()
    {
        try
        {
                Log.e("delimgPathG",""+imgPathG);
              File fdelete = null ;
                    fdelete = new File(imgPathG);
                    if (fdelete.exists())
                    {
                        fdelete.delete();
                    }
            // i runs over 1 and 2, the front and back indexes used in the file names.
            for (int i = 1; i< 3; i++) {


                // For srcFileName "COLLAGE_card.jpg" and i = 1 this is
                // ".SRC_1_.ID_CARD_1_card.jpg", the file fullyReadFileToBytes(1) reads.
                File sourceFile = new File(subFolderPath + File.separator + modifyfileName(srcFileName, ".SRC_" + i + "_.ID_CARD_"+i+"_" ));
                Log.d("srcFile", "getImgName: " + sourceFile.getAbsolutePath());
                if (sourceFile.exists()) {
                    sourceFile.delete();
                }

                // For the same example this is ".ID_CARD_1_card.jpg", the file
                // getBitmapFromFile(1) decodes.
                File imageFile = new File(subFolderPath + File.separator + modifyfileName(srcFileName, ".ID_CARD_" + i + "_"));
                Log.d("srcFile", "getImgName: " + imageFile.getAbsolutePath());
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
                    // Shown only when no exception was raised; the navigation below runs in either
                    // case.
                    Toast.makeText(context, "Pic deleted!", Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            Log.e(TAG,e.getMessage());
        }
        // Outside the try, so the explorer opens even after a logged failure.
        Intent intent = new Intent(context, ExplorerSubActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces only the first "COLLAGE_" with prefix; a name without that prefix comes back
     * unchanged, so delete then targets subFolderPath/srcFileName itself.
     */
    private String modifyfileName(String srcFileName, String prefix) {
        if (srcFileName.startsWith("COLLAGE_")) {
            srcFileName = srcFileName.replaceFirst("COLLAGE_",prefix);
        }
        return srcFileName;
    }

    /**
     * Copies the file at imgPathG, under its own name, into a folder inside the public Pictures
     * directory and asks the media scanner to index it.
     */
    private void saveInGallery()
    {
        try
        {
            File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/ماسح ضوئي Scan PDF Scanner");

            // The result of mkdirs is not checked; a failure surfaces when the output stream is
            // opened and is reported by the catch below.
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
            File srcFile = new File(imgPathG);

            // An existing file with the same name is overwritten, since FileOutputStream truncates
            // it.
            File mMediaFile = new File(dirFile + File.separator + srcFile.getName());

            try (InputStream in=new FileInputStream(srcFile);
                 OutputStream out = new FileOutputStream(mMediaFile))
            {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; both streams are closed
                // by try-with-resources.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }

            // Scanning lets gallery apps see the copy; the callback only logs the path and the
            // content URI.
            MediaScannerConnection.scanFile(context,
                    new String[]{mMediaFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {
                        public void onScanCompleted(String path, Uri uri)
                        {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            Toast.makeText(context, "Pic saved in gallery!", Toast.LENGTH_SHORT).show();
        } catch (Exception e)
        {
            Log.e(TAG,e.getMessage());
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the image at imgPathG through the system chooser as a content URI instead of a file
     * path.
     */
    private void shareDocument()
    {
        try
        {
            File imagePath = new File(imgPathG);
            // The authority is the package name plus ".provider"; getUriForFile throws
            // IllegalArgumentException if the file is outside the provider's configured paths,
            // which the catch only logs.
            Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".provider", imagePath);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without storage permission.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e)
        {
            Log.e("Exception", e.getMessage());
        }

    }

    /**
     * Only called after an AdMob load failure; builds a new Facebook interstitial each time, wires
     * the listener and requests the first load.
     */
    private void fbInterstitialAdLoad()
    {

        // Instantiate an InterstitialAd object.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.FB_INTERSTITIAL_AD_IMAGE_POP_UP_ACTIVITY_UNIT_ID));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // Preloads the next ad only while no Facebook error has happened.
                if (fbInterstitialErrorCounter < 1)
                {
                    requestFbInterstitial();
                }

                // Each pending flag is cleared before its action runs, so each action runs once
                // per tap.
                if (isShareEnabled)
                {
                    isShareEnabled = false;
                    shareDocument();
                }

                if (isDeleteEnabled)
                {
                    isDeleteEnabled = false;
                    delete();
                }

                if (isSaveEnabled)
                {
                    isSaveEnabled = false;
                    saveInGallery();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                // Pending actions also run on error, so a tap still takes effect when the ad
                // cannot be shown; if nothing is pending, all three checks are false and only the
                // error is logged.
                fbInterstitialErrorCounter++;

                if (isShareEnabled)
                {
                    isShareEnabled = false;
                    shareDocument();
                }

                if (isDeleteEnabled)
                {
                    isDeleteEnabled = false;
                    delete();
                }

                if (isSaveEnabled)
                {
                    isSaveEnabled = false;
                    saveInGallery();
                }

                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        fbInterstitialAd.setAdListener(interstitialAdListener);

        // With fbInterstitialErrorCounter at 1 or more, the ad object is built but no request is
        // sent.
        if (fbInterstitialErrorCounter < 1)
        {
            requestFbInterstitial();
        }

    }

    /**
     * Checks "REMOVE_ADS" again on every request, so turning ads off stops later loads.
     */
    private void requestFbInterstitial()
    {
        if (!new TinyDB(context).getBoolean("REMOVE_ADS"))
        {
            if(fbInterstitialAd!=null) {
                fbInterstitialAd.loadAd();
            }
        }
    }

    /**
     * Creates the AdMob interstitial and its listener; a closed ad is reloaded for the next
     * action, and a failed load switches to Facebook.
     */
    private void admobInterstitialAddLoad()
    {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_IMAGE_POP_UP_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed()
            {
                Log.d(TAG, "onAdClosed");
                // Reloads only while AdMob has not failed; the first failure stops all later AdMob
                // requests.
                if (admobInterstitialErrorCounter < 1)
                {
                    requestAdmobInterstitial();
                }

                if (isShareEnabled)
                {
                    isShareEnabled = false;
                    shareDocument();
                }

                if (isDeleteEnabled)
                {
                    isDeleteEnabled = false;
                    delete();
                }

                if (isSaveEnabled)
                {
                    isSaveEnabled = false;
                    saveInGallery();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                // Example: the first load fails, the counter becomes 1, a Facebook interstitial is
                // built and requested, and AdMob is never asked again in this activity.
                admobInterstitialErrorCounter++;
                fbInterstitialAdLoad();
                Log.d(TAG, "onAdFailedToLoad: " + errorCode);
            }
        });
        if (admobInterstitialErrorCounter < 1)
        {
            requestAdmobInterstitial();
        }

    }

    private void requestAdmobInterstitial()
    {
        if (!new TinyDB(context).getBoolean("REMOVE_ADS") && admobInterstitialAd != null)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Handles only request 101 with RESULT_OK from the edit screen; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {

            if (resultCode == RESULT_OK) {
                try {

                    String messageType = null;
                    if (data != null) {
                        messageType = data.getStringExtra("GOT_RESULT");
                        // Both values read the same "GOT_RESULT" extra; result stays null when
                        // data is null.
                        result = data.getStringExtra("GOT_RESULT");
                    } else {
                        messageType = null;
                    }
                    Log.d("RESULT_OK", "Have scan result in your app activity :" + result+"  :  "+messageType);

                    if (result != null) {

                        if (result.equals("changed")) {
                        }
                    }

                    // The edit screen may change the shared list, so both views are redrawn from
                    // it here, as in onResume.
                    if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0) {
                        if (CameraActivity.bitmapsList.get(0).getImage() != null) {
                            Bitmap bitmap = CameraActivity.bitmapsList.get(0).getImage();
                            Bitmap rotateBitmap = PhotoProcessing.rotate(bitmap, 90);
                            front_page.setImageBitmap(rotateBitmap);
                        }
                    }

                    if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0) {
                        if (CameraActivity.bitmapsList.get(1).getImage() != null) {
                            Bitmap bitmap = CameraActivity.bitmapsList.get(1).getImage();
                            Bitmap rotateBitmap = PhotoProcessing.rotate(bitmap, 90);

                            back_page.setImageBitmap(rotateBitmap);
                        }
                    }

                    // Saves only after an edit of a stored card; for a fresh capture nothing is
                    // written here.
                    if(isEditEnabled) {
                        if (status != null && !status.isEmpty() && status.equals("subActivity")) {

                            // The argument order matters: doInBackground casts params[0] to the
                            // bitmap list and params[1] to the target folder.
                            new AsyncTaskSaveImages().execute(CollectionImagesActivity.collectionBitmapsList, new File(subFolderPath));
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including the casts or a missing list entry, is shown to the
                    // user as the exception text.
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Writes the composed card and each edited side as JPEG files into subFolderPath, with a
     * progress overlay shown over the screen while it runs.
     */
    private class AsyncTaskSaveImages extends AsyncTask<Object, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The composed card is rendered here, on the UI thread, from the current views;
            // doInBackground stores it as "COLLAGE_" + fileName. This is the name that onCreate
            // strips its eight-character prefix from.
            bitmap_temp = loadBitmapFromView(ll_capture,rl_header.getWidth(),rl_header.getHeight());
            tv_progress.setText("Saving Documents");
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected Void doInBackground(Object... params) {
            List<BitmapModel> bitmapList = (List<BitmapModel>) params[0];
            File file = (File) params[1];

            // Nothing is written when the folder does not exist; the task simply finishes.
            if (file.exists())
            {
                Log.e("EffectsActivityLog", " created new sub directory");

                try {
                    // The composed image reuses the "COLLAGE_" name and replaces any earlier file
                    // of that name.
                    String collageName = "COLLAGE_" + fileName;
                    File collageFile = new File(file + File.separator + collageName);
                    if (collageFile.exists())
                    {
                        if (collageFile.delete())
                        {
                            Log.e("collageFileDeleted", "collageFileDeleted");
                        }
                    }
                    try (FileOutputStream fos2 = new FileOutputStream(collageFile)) {
                        // JPEG at quality 100; bitmap_temp must have been set in onPreExecute.
                        bitmap_temp.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                        fos2.flush();
                    }


                // i = 0 writes ".ID_CARD_1_" + fileName and i = 1 writes ".ID_CARD_2_" + fileName,
                // the names getBitmapFromFile(1) and (2) read; the ".SRC_" files are not
                // rewritten.
                for (int i = 0; i < bitmapList.size(); i++)
                        {
                            String imageName = ".ID_CARD_" + (i + 1)+"_" + fileName;
                            File mediaFile = new File(file + File.separator + imageName);

                            if (mediaFile.exists())
                            {
                                mediaFile.delete();
                            }
                            try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                                // A null image in the list makes this call throw a
                                // NullPointerException, which the IOException catch does not
                                // handle.
                                bitmapList.get(i).getImage().compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }

                            // From Android N on, the scan broadcast carries a FileProvider content
                            // URI for the Pictures directory; older versions broadcast
                            // ACTION_MEDIA_MOUNTED for the whole external storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                Intent intentPhoto = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                Uri contentUri = FileProvider.getUriForFile(context, "com.scan.scanner.provider", f);
                                intentPhoto.setData(contentUri);
                                IdCardActivity.this.sendBroadcast(intentPhoto);
                            } else
                            {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                        }
                    } catch (IOException e) {
                    // One IOException stops the remaining writes; the files already written stay.
                    e.printStackTrace();
                    Log.e("EffectsActivity",""+e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground, hides the overlay and clears
            // disableBackPress.
            progressbarlay.setVisibility(View.GONE);
            disableBackPress = false;
        }
    }

}
