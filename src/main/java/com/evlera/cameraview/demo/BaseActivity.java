package com.evlera.cameraview.demo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of screens that need nothing beyond AppCompat (SubscriptionActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
