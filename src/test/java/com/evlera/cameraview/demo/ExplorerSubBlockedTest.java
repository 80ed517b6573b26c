/*
 * Checks that a push data message carrying blocked=true makes the folder screen show the blocked
 * notice as a toast when it opens, and that a later blocked=false message stops that toast. The
 * messaging service is built once with Robolectric and is fed both messages directly. The same
 * one-page folder is opened after each message, so only the message differs between the two
 * checks.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.messaging.RemoteMessage;
import com.notifications.firebase.services.MessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 17: a push message marking the app blocked makes the folder screen say so; unblocking stops it. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerSubBlockedTest {

    @Test
    public void blockedPushMessageIsToldOnTheFolderScreen() throws Exception {
        TestSteps.grantStorageAndCamera();
        File folder = TestSteps.docFolder("Any");
        TestSteps.write(folder, "IMG_8_0.jpg", TestSteps.page(0xFFFFFFFF, 80, 100));
        MessagingService service = Robolectric.setupService(MessagingService.class);

        // Only the "blocked" data entry differs between the two messages; the sender id "x" is the
        // same both times.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("blocked", "true").build());
        ExplorerSubActivity screen = TestSteps.openFolder(folder);
        assertEquals(screen.getString(R.string.app_blocked), ShadowToast.getTextOfLatestToast());

        // Without this reset, the toast from the first opening would still be the latest one, and
        // the null check after the second opening would fail.
        ShadowToast.reset();
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("blocked", "false").build());
        TestSteps.openFolder(folder);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
