/*
 * A singleton over its own private preferences file that stores one boolean per caller-chosen key.
 * Both accessors open the file from the given context on each call.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers per screen key whether its help bubble was already shown. */
public class ScreenOverlayHelper {

    private static final String PREFS_NAME = "ScreenOverlayHelper";
    private static final ScreenOverlayHelper INSTANCE = new ScreenOverlayHelper();

    public static ScreenOverlayHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean GET_SHOWCASE_DISPLAYED(Context context, String key) {
        // A key that was never written reads as false, so on first run every bubble counts as not
        // yet shown.
        return prefs(context).getBoolean(key, false);
    }

    public void SET_SHOWCASE_DISPLAYED(Context context, String key, boolean value) {
        // apply() writes to disk asynchronously, but later reads see the new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
