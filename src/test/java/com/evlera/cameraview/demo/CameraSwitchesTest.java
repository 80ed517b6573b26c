/*
 * Drives the camera screen under Robolectric through its switches, and checks what each one leaves
 * behind in views, toasts and the settings read through TestSteps.tinyDb(). scanFromHome reaches
 * the camera as a user does: it clicks home's Scan button and builds the activity from the intent
 * that click started. bubble finds the help bubble by its text, so an empty result means the
 * bubble is not shown. Each test grants storage and camera permissions first, then checks state
 * only after clicks, so every check depends on the steps before it.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.CameraView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The camera screen's switches: the first-run help bubble, the flash, and the single/batch toggles. */
@RunWith(RobolectricTestRunner.class)
public class CameraSwitchesTest {

    /** Home's Scan button, then the camera screen it starts. */
    private static CameraActivity scanFromHome() throws Exception {
        ExplorerHomeActivity home = Robolectric.buildActivity(ExplorerHomeActivity.class).setup().get();
        TestSteps.click(home.findViewById(R.id.btnScan));
        // The camera is built from the intent home started, so it gets the same extras a real tap
        // would give it.
        Intent intent = TestSteps.started(CameraActivity.class);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /** The views in the camera screen's window that show the help bubble's text. */
    private static ArrayList<View> bubble(CameraActivity camera) {
        ArrayList<View> found = new ArrayList<>();
        // The search runs over the whole decor view, so the bubble is found wherever it is
        // attached in the window, not only under the content view.
        camera.getWindow().getDecorView().findViewsWithText(found,
                camera.getString(R.string.bubble_message_capture_multi), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Each call clicks the flash toggle once and checks both the toast and the icon. The toggle's
     * state carries over from call to call, so the expected text and icon must follow the order of
     * the clicks. Icons are compared by constant state because drawables from the same resource
     * share it even when they are different objects.
     */
    private static void assertFlash(CameraActivity camera, int text, int icon) {
        TestSteps.click(camera.findViewById(R.id.toggleFlash));
        assertEquals(camera.getString(text), ShadowToast.getTextOfLatestToast());
        ImageView button = camera.findViewById(R.id.toggleFlash);
        assertEquals(ContextCompat.getDrawable(camera, icon).getConstantState(), button.getDrawable().getConstantState());
    }

    @Test
    public void helpBubbleFlashAndModeToggles() throws Exception {
        TestSteps.grantStorageAndCamera();
        CameraActivity camera = scanFromHome();
        ArrayList<View> help = bubble(camera);
        // On first run exactly one view holds the bubble's text.
        assertEquals(1, help.size());
        View tapped = help.get(0);
        while (!tapped.isClickable()) tapped = (View) tapped.getParent();
        // The text view itself may not take clicks, so the loop above climbs to the first
        // clickable ancestor, which is the view a tap would reach.
        TestSteps.click(tapped);
        // The same search now finds nothing, which shows the tap dismissed the bubble.
        assertTrue(bubble(camera).isEmpty());

        // Flash starts off here: the first click turns it on and the second turns it off again.
        assertFlash(camera, R.string.flash_on, R.drawable.ic_camera_flash_filled);
        assertFlash(camera, R.string.flash_off, R.drawable.ic_camera_flash_off);

        View batchLine = camera.findViewById(R.id.ll_batch_mode);
        TextView credits = camera.findViewById(R.id.tv_batch_mode);
        TestSteps.click(camera.findViewById(R.id.toggleMulti));
        assertFalse(TestSteps.tinyDb().getIsSingleMode());
        assertEquals(View.VISIBLE, batchLine.getVisibility());
        // The credits line is the label string with the count appended, so with a count of 0 it
        // reads label + "0".
        assertEquals(camera.getString(R.string.remaining_batch_credits) + 0, credits.getText().toString());
        TestSteps.click(camera.findViewById(R.id.toggleSingle));
        assertTrue(TestSteps.tinyDb().getIsSingleMode());
        // In single mode the batch line is GONE, not only invisible, so it takes no room in the
        // layout.
        assertEquals(View.GONE, batchLine.getVisibility());

        // A second trip from home builds a new camera activity. The bubble still being hidden
        // shows that its dismissal was stored, not kept only in the first activity.
        assertTrue(bubble(scanFromHome()).isEmpty());
    }

    @Test
    public void grantedPermissionsStartTheCamera() {
        TestSteps.grantStorageAndCamera();
        // The activity is set up and then paused, so the permission result arrives while it is not
        // in the foreground.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup().pause();
        CameraActivity camera = controller.get();
        // The callback gets a granted camera permission directly. The camera view must be started
        // by this callback alone, before resume runs.
        camera.onRequestPermissionsResult(16, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((CameraView) camera.findViewById(R.id.camera)).isStarted());
        controller.resume();
        // Resuming after the start must leave the screen open.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void ocrShotWithoutTempFileRestoresTheCamera() throws Exception {
        TestSteps.grantStorageAndCamera();
        // The .temp file is kept as blocker. The first shot is taken while it exists and must end
        // with the try-again toast; the second shot is taken after it is deleted.
        File blocker = TestSteps.write(Environment.getExternalStorageDirectory(), ".temp", new byte[]{1});
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        modes.findViewHolderForAdapterPosition(3).itemView.performClick(); // "OCR"
        // The switch to OCR mode is waited for, not asserted at once; the single/multi toggle
        // going GONE is the sign that the mode is in effect.
        TestSteps.waitFor(() -> camera.findViewById(R.id.toggleSingle).getVisibility() == View.GONE);
        View overlay = camera.findViewById(R.id.captureLay);
        camera.findViewById(R.id.capturePhoto).performClick();
        // The capture overlay hiding again marks the end of the failed shot, so the latest toast
        // can then be checked.
        TestSteps.waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(camera.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());

        assertTrue(blocker.delete());
        // With the blocker gone, the same button must get through to the UCrop screen.
        camera.findViewById(R.id.capturePhoto).performClick();
        TestSteps.started(UCropActivity.class);
    }
}
