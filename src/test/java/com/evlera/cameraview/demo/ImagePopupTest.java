/*
 * Opens the image popup on one 300x400 grey page that has a byte-identical .SRC_ copy, then
 * presses each action in turn and checks the screen or file it reaches. Share must send the page's
 * bytes, and save must copy them under Pictures. Crop and signature must start their screens with
 * the page's path, and delete must remove both files and return to the folder screen. Text
 * recognition is pressed after create but before start, while no ad can have loaded, to check that
 * the crop screen still opens at once.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Job 14: the image popup's share, save to gallery, re-crop, signature and delete. */
@RunWith(RobolectricTestRunner.class)
public class ImagePopupTest {
    @Test
    public void popupActionsReachTheirScreensAndFiles() throws Exception {
        File folder = TestSteps.docFolder("Docs");
        File page = new File(folder, "IMG_17_0.jpg"), src = new File(folder, ".SRC_IMG_17_0.jpg");
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.LTGRAY);
        TestSteps.save(b, page);
        // The .SRC_ copy exists so the final delete can be checked to take it too.
        Files.copy(page.toPath(), src.toPath());
        byte[] bytes = Files.readAllBytes(page.toPath());
        Intent open = TestSteps.imageScreenIntent(ImagePopupActivity.class, page);
        // Only create runs at this point; the rest of the lifecycle follows after the recognition
        // check.
        ActivityController<ImagePopupActivity> opening = Robolectric.buildActivity(ImagePopupActivity.class, open).create();
        ImagePopupActivity popup = opening.get();
        ShadowActivity shadow = shadowOf(popup);
        // Text recognition tapped before the ad has loaded: the crop screen opens at once.
        popup.findViewById(R.id.imgViewOcr).performClick();
        assertEquals(UCrop.REQUEST_CROP, shadow.getNextStartedActivityForResult().requestCode);
        // This removes the same crop start from the plain started-activity queue, so later
        // getNextStartedActivity calls see only the screens that follow.
        shadow.getNextStartedActivity();
        opening.start().postCreate(null).resume().visible();
        TestSteps.idle(100);

        popup.findViewById(R.id.shareTxt).performClick();
        TestSteps.idle(100);
        // The share chooser carries the send intent inside EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertArrayEquals(bytes, TestSteps.read(uri));

        popup.findViewById(R.id.saveTxt).performClick();
        // Save asks for confirmation before copying anything.
        TestSteps.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.idle(100);
        File[] galleries = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(File::isDirectory);
        assertEquals(1, galleries.length);
        assertArrayEquals(bytes, Files.readAllBytes(new File(galleries[0], page.getName()).toPath()));

        popup.findViewById(R.id.btn_crop).performClick();
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), crop.getComponent().getClassName());
        // Re-crop must reach the preview screen with FLAG_STATUS "RECROP", the page path and the
        // page's folder.
        assertEquals("RECROP", crop.getStringExtra("FLAG_STATUS"));
        assertEquals(page.getAbsolutePath(), crop.getStringExtra("imgPathG"));
        assertEquals(folder.getAbsolutePath(), crop.getStringExtra("subFolderPath"));

        popup.findViewById(R.id.btn_sign).performClick();
        ShadowActivity.IntentForResult sign = shadow.getNextStartedActivityForResult();
        assertEquals(AddSignatureActivity.class.getName(), sign.intent.getComponent().getClassName());
        // The signature screen is expected to start for result with code 303 and the page path
        // under both imgPathG and imgPath.
        assertEquals(303, sign.requestCode);
        assertEquals(page.getAbsolutePath(), sign.intent.getStringExtra("imgPathG"));
        assertEquals(page.getAbsolutePath(), sign.intent.getStringExtra("imgPath"));

        popup.findViewById(R.id.deleteTxt).performClick();
        TestSteps.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.idle(100);
        assertTrue(popup.isFinishing());
        assertFalse(page.exists());
        assertFalse(src.exists());
        // After delete, the popup finishes and starts the folder screen.
        assertEquals(ExplorerSubActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
