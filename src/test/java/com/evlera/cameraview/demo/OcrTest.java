/*
 * Covers text recognition from an image. The first test goes from the popup through the crop
 * screen to the reward screen, picks on-device recognition in the 21-entry choice list, and
 * expects both lines of text on ScanImageActivity with no points spent. The second checks the
 * cloud entry three ways: refused with a toast when offline, refused with the screen closed at
 * zero points, and with three points it recognizes the text and leaves two. The third lets a
 * recognition that finds nothing finish while the screen is stopped. It then checks that the retry
 * dialog is still showing on return and that it opens a chooser holding a camera capture intent.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.TestSteps.click;
import static com.evlera.cameraview.demo.TestSteps.idle;
import static com.evlera.cameraview.demo.TestSteps.latestDialog;
import static com.evlera.cameraview.demo.TestSteps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylator.ScanImageActivity;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 10: OCR from an image through crop, the choice dialog and recognition; cloud points. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * These are positions in the choice dialog's list: 20 is the last of its 21 entries and 0 is
     * the first.
     */
    static final int ON_DEVICE = 20, CLOUD = 0;

    /** A page of printed words, saved as a JPEG under external storage. */
    static File wordsImage() throws Exception {
        // Both recognition paths are expected to return the two phrases drawn on this white
        // 900x360 page.
        Bitmap page = Bitmap.createBitmap(900, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60);
        canvas.drawText("HELLO SCANNER", 60, 140, paint);
        canvas.drawText("PRINTED WORDS", 60, 260, paint);
        return TestSteps.save(page, new File(TestSteps.docFolder("Doc"), "IMG_1.jpg"));
    }

    static void internet(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A new NetworkCapabilities has no capabilities, so INTERNET is added only when on. This
        // lets the active network appear connected or not to code that reads its capabilities.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The new capabilities replace those of the active network, so reward screens built after
        // this call see the new state.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Picks an entry of the OCR choice dialog that RewardActivity shows. */
    static void choose(int position) {
        AlertDialog dialog = latestDialog();
        // Checking the count protects the fixed positions ON_DEVICE and CLOUD from silently
        // pointing at other entries if the list changes.
        assertEquals(21, dialog.getListView().getAdapter().getCount());
        // The click is made by position with no view, and idle lets any work the handler posts run
        // before the caller checks results.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    static RewardActivity reward(File image) {
        // The image goes in as a file URI string under "imageUri". setup shows the choice dialog
        // straight away, and choose then reads it as the latest dialog.
        return Robolectric.buildActivity(RewardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RewardActivity.class).putExtra("imageUri", Uri.fromFile(image).toString())).setup().get();
    }

    static String shownText(Intent scanIntent) {
        ScanImageActivity scan = Robolectric.buildActivity(ScanImageActivity.class, scanIntent).setup().get();
        // The text view id comes from the scanner library's own R class, not the app's.
        return ((TextView) scan.findViewById(com.scan.scanner.R.id.tv_extracted_text)).getText().toString();
    }

    static Button findButton(View view, String text) {
        // The search is depth first and returns the first Button whose label matches exactly, or
        // null if none matches.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void imageCropOnDeviceRecognitionShowsTheWords() throws Exception {
        File image = wordsImage();
        ImagePopupActivity popup = Robolectric.buildActivity(ImagePopupActivity.class,
                TestSteps.imageScreenIntent(ImagePopupActivity.class, image)).setup().get();
        idle();
        click(popup.findViewById(R.id.imgViewOcr));
        Intent cropIntent = shadowOf(popup).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());

        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // The crop screen's Done button is found by its label in the decor view.
        findButton(crop.getWindow().getDecorView(), "Done").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(popup).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Intent rewardIntent = shadowOf(popup).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), rewardIntent.getComponent().getClassName());
        // The cropped result must be test.jpg in the cache directory, passed on to the reward
        // screen as a URI string.
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "test.jpg").getPath(),
                Uri.parse(rewardIntent.getStringExtra("imageUri")).getPath());

        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, rewardIntent).setup().get();
        choose(ON_DEVICE);
        Intent scan = nextStarted(reward); // after the recognizer's worker thread
        assertEquals(ScanImageActivity.class.getName(), scan.getComponent().getClassName());
        String text = shownText(scan);
        assertTrue(text, text.contains("HELLO SCANNER") && text.contains("PRINTED WORDS"));
        // On-device recognition must leave the cloud points at 0.
        assertEquals(0, SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(reward));
    }

    @Test
    public void cloudChoiceNeedsInternetAndAPointAndSpendsOne() throws Exception {
        File image = wordsImage();
        Context app = RuntimeEnvironment.getApplication();

        internet(false);
        RewardActivity offline = reward(image);
        AlertDialog first = latestDialog();
        choose(CLOUD);
        assertEquals(app.getString(R.string.no_internet_lang), ShadowToast.getTextOfLatestToast());
        // Offline, the cloud choice must show a toast and a new choice dialog rather than start
        // any screen.
        assertTrue(latestDialog() != first && latestDialog().isShowing());
        assertNull(shadowOf(offline).getNextStartedActivity());

        internet(true);
        RewardActivity zero = reward(image);
        choose(CLOUD);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE); // "Ok" on the points dialog
        assertEquals(app.getString(R.string.zero_points_left), ShadowToast.getTextOfLatestToast());
        assertTrue(zero.isFinishing());
        assertNull(shadowOf(zero).getNextStartedActivity());

        // With 3 points stored, one successful cloud recognition must leave 2.
        SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(app, 3);
        RewardActivity paid = reward(image);
        choose(CLOUD);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent scan = nextStarted(paid);
        assertNotNull(scan);
        assertEquals(2, SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(app));
        assertTrue(shownText(scan).contains("PRINTED WORDS"));
    }

    @Test
    public void noTextFoundAfterLeavingAsksForAnotherPictureFromTheCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSteps.grantStorageAndCamera();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A blank picture with no text, so on-device recognition finds nothing.
        File blank = TestSteps.save(Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565), "blank.jpg");
        ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class,
                new Intent(app, RewardActivity.class).putExtra("imageUri", Uri.fromFile(blank).toString())).setup();
        AlertDialog choice = latestDialog();
        choice.getListView().performItemClick(null, ON_DEVICE, ON_DEVICE); // recognition starts
        controller.pause().stop(); // and ends while the app is in the background
        // The wait polls until a dialog other than the choice dialog appears and returns it.
        AlertDialog retry = TestSteps.waitFor(() -> latestDialog() != choice ? latestDialog() : null);
        controller.restart().resume();
        assertTrue(retry.isShowing());

        click(retry, AlertDialog.BUTTON_POSITIVE); // select another image
        Intent chooser = TestSteps.nextForResult(controller.get()).intent;
        // The chooser's first initial intent is the camera capture, and its EXTRA_OUTPUT must be a
        // content URI.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Opening and closing a stream shows the URI can be written through the content resolver.
        app.getContentResolver().openOutputStream(output).close(); // the camera app writes its picture there
    }
}
