/*
 * Checks points and subscriptions against the billing library. Billing is unpaid by default.
 * PaidBilling.install switches it to paid, and restore in a finally block puts the default back so
 * a failed assertion cannot leave paid billing in place. Point counters are seeded and read
 * through the SharedPreferencesHelper singleton. OCR screens are driven through OcrTest helpers.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.OcrTest.choose;
import static com.evlera.cameraview.demo.TestSteps.click;
import static com.evlera.cameraview.demo.TestSteps.idle;
import static com.evlera.cameraview.demo.TestSteps.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.PaidBilling;
import com.evlera.cameraview.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Job 16: the free tier with unpaid billing, points from rewarded videos, and a paid subscription/purchase. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPointsTest {
    private final SharedPreferencesHelper points = SharedPreferencesHelper.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens SubscriptionActivity and presses subscribe; the outcome depends on which billing is in
     * place at that moment.
     */
    private SubscriptionActivity subscribe() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class)).setup().get();
        click(screen.findViewById(R.id.btn_subscribe));
        return screen;
    }

    @Test
    public void unpaidStaysFreePaidSubscriptionRemovesAdsAndAddsThirty() {
        // Starting from 4 makes the paid bonus visible: 4 + 30 = 34.
        points.SET_OCR_REWARDED_POINTS(app, 4);
        SubscriptionActivity unpaid = subscribe();
        // With unpaid billing, REMOVE_ADS stays off, the points stay at 4 and the screen stays
        // open.
        assertFalse(TestSteps.tinyDb().getBoolean("REMOVE_ADS"));
        assertEquals(4, points.GET_OCR_REWARDED_POINTS(app));
        assertFalse(unpaid.isFinishing());

        PaidBilling.install();
        try {
            SubscriptionActivity paid = subscribe();
            assertTrue(TestSteps.tinyDb().getBoolean("REMOVE_ADS"));
            assertEquals(34, points.GET_OCR_REWARDED_POINTS(app));
            // Confirming the dialog finishes the screen with RESULT_OK and GOT_RESULT
            // "subscribed".
            click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
            assertEquals("subscribed", shadowOf(paid).getResultIntent().getStringExtra("GOT_RESULT"));
        } finally {
            PaidBilling.restore();
        }
    }

    /** The points dialog that a cloud choice opens in RewardActivity (internet on). */
    private AlertDialog pointsDialog() throws Exception {
        // Turns the internet on, opens RewardActivity on the words image, picks cloud OCR and
        // returns the dialog that choice shows.
        OcrTest.internet(true);
        File image = OcrTest.wordsImage();
        OcrTest.reward(image);
        choose(OcrTest.CLOUD);
        return latestDialog();
    }

    @Test
    public void ocrPointsFromVideoOnlyBelowThirtyAndThirtyPerPurchase() throws Exception {
        // 28 is below thirty, so the free-points choice is still offered.
        points.SET_OCR_REWARDED_POINTS(app, 28);
        OcrTest.internet(true);
        ActivityController<RewardActivity> reward = Robolectric.buildActivity(RewardActivity.class,
                new Intent(app, RewardActivity.class).putExtra("imageUri", Uri.fromFile(OcrTest.wordsImage()).toString())).setup();
        choose(OcrTest.CLOUD);
        click(latestDialog(), AlertDialog.BUTTON_NEUTRAL); // free points
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // watch
        reward.pause().stop(); // the video covers the screen
        idle(); // and plays to the end
        // The watched video added 5 points: 28 + 5 = 33.
        assertEquals(33, points.GET_OCR_REWARDED_POINTS(app));
        // Returning to the screen shows the thank-you dialog.
        reward.restart().resume();
        assertTrue(latestDialog().isShowing()); // "thank you for watching"

        AlertDialog atThirtyThree = pointsDialog();
        // At 33 the neutral free-points button is hidden, so videos are offered only below thirty.
        assertEquals(View.GONE, atThirtyThree.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        click(atThirtyThree, AlertDialog.BUTTON_POSITIVE); // get points: unpaid billing buys nothing
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Unpaid billing leaves the count at 33.
        assertEquals(33, points.GET_OCR_REWARDED_POINTS(app));

        PaidBilling.install();
        try {
            click(pointsDialog(), AlertDialog.BUTTON_POSITIVE);
            click(latestDialog(), AlertDialog.BUTTON_POSITIVE); // buy 30 credits
            // A paid purchase adds 30 points: 33 + 30 = 63.
            assertEquals(63, points.GET_OCR_REWARDED_POINTS(app));
        } finally {
            PaidBilling.restore();
        }
    }

    @Test
    public void batchFinishWithoutPointsWatchesVideoForTenAndGoesOn() throws Exception {
        TestSteps.grantStorageAndCamera();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class))
                .setup().get();
        idle();
        // Multi mode with a single capture is enough to bring up the finish button.
        camera.findViewById(R.id.toggleMulti).performClick();
        camera.findViewById(R.id.capturePhoto).performClick();
        TestSteps.waitFor("the finish button", () -> camera.findViewById(R.id.ll_finish).getVisibility() == View.VISIBLE);
        click(camera.findViewById(R.id.btnFinish));
        // With 0 batch points, finishing asks the user to watch a video first.
        assertEquals(0, points.GET_BATCH_MODE_REWARDED_POINTS(app));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE); // watch video
        // The video grants 10 batch points, and the flow goes on to the preview in camera mode.
        assertEquals(10, points.GET_BATCH_MODE_REWARDED_POINTS(app));
        assertEquals("camera", TestSteps.started(PicturePreviewActivity.class).getStringExtra("FLAG_STATUS"));
    }
}
