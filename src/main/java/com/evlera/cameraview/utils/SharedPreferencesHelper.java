/*
 * A singleton over a private preferences file that holds two int balances and one boolean flag
 * under fixed keys. Each accessor fetches the file from the passed context, so any context of the
 * app reaches the same values. The flag can only be set from here.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Credit balances and the last-OCR-failed flag. Both balances start at 0. */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "SharedPreferencesHelper";
    private static final String KEY_OCR_POINTS = "OCR_REWARDED_POINTS";
    private static final String KEY_BATCH_POINTS = "BATCH_MODE_REWARDED_POINTS";
    private static final String KEY_IS_FAILED = "IS_FAILED";

    private static final SharedPreferencesHelper INSTANCE = new SharedPreferencesHelper();

    public static SharedPreferencesHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int GET_OCR_REWARDED_POINTS(Context context) {
        return prefs(context).getInt(KEY_OCR_POINTS, 0);
    }

    /**
     * The value is stored exactly as given, with no clamping, so zero or a negative count is kept
     * as it is.
     */
    public void SET_OCR_REWARDED_POINTS(Context context, int points) {
        prefs(context).edit().putInt(KEY_OCR_POINTS, points).apply();
    }

    public int GET_BATCH_MODE_REWARDED_POINTS(Context context) {
        return prefs(context).getInt(KEY_BATCH_POINTS, 0);
    }

    public void SET_BATCH_MODE_REWARDED_POINTS(Context context, int points) {
        // apply() writes asynchronously, but a following GET_ call in the same process already
        // returns the new value.
        prefs(context).edit().putInt(KEY_BATCH_POINTS, points).apply();
    }

    public void SET_IS_FAILED(Context context, boolean failed) {
        prefs(context).edit().putBoolean(KEY_IS_FAILED, failed).apply();
    }
}
