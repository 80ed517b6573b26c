/*
 * Shows the privacy layout; its accept button writes the first-time flag through TinyDB, starts
 * the home screen and finishes this screen.
 */
package com.evlera.cameraview.demo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.notifications.firebase.utils.TinyDB;

/**
 * First-run privacy notice. Accepting stores the flag the splash screen checks and opens home.
 */
public class ActivityPrivacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setTitle(R.string.privacy_title);
        findViewById(R.id.btnAccept).setOnClickListener(v -> {
            new TinyDB(this).setIsPrivacyFirstTime(this, true);
            startActivity(new Intent(this, ExplorerHomeActivity.class));
            // Finishing removes the notice from the back stack, so Back from the home screen does
            // not return to it.
            finish();
        });
    }
}
