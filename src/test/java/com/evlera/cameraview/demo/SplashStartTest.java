/*
 * Runs two launches in a single test, so whatever the first run stores is still there for the
 * second. The first run goes from splash to the privacy screen, then to home after accept, and
 * both earlier screens finish on the way. The second launch must skip the privacy screen and start
 * home straight from the splash.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: splash, then the privacy screen on the first run, then home; the next run goes straight home. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * Builds an intent like the one the launcher sends, with the MAIN action and LAUNCHER
     * category, aimed at the splash.
     */
    private static Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivityKt.class);
    }

    @Test
    public void firstRunAcceptsPrivacyThenNextRunGoesHome() throws Exception {
        TestSteps.grantStorageAndCamera();
        SplashActivityKt splash = Robolectric.buildActivity(SplashActivityKt.class, launch()).setup().get();
        Intent privacy = TestSteps.nextStarted(splash);
        assertEquals(ActivityPrivacy.class.getName(), privacy.getComponent().getClassName());
        // The splash finishes after starting the privacy screen, so it is not left in the back
        // stack.
        assertTrue(splash.isFinishing());

        ActivityPrivacy privacyScreen = Robolectric.buildActivity(ActivityPrivacy.class, privacy).setup().get();
        privacyScreen.findViewById(R.id.btnAccept).performClick();
        Intent home = TestSteps.nextStarted(privacyScreen);
        assertEquals(ExplorerHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(privacyScreen.isFinishing());
        // Home is also set up so that the first run completes before the second launch.
        Robolectric.buildActivity(ExplorerHomeActivity.class, home).setup();

        // This second launch sees the state left by the first run.
        SplashActivityKt again = Robolectric.buildActivity(SplashActivityKt.class, launch()).setup().get();
        assertEquals(ExplorerHomeActivity.class.getName(), TestSteps.nextStarted(again).getComponent().getClassName());
    }
}
