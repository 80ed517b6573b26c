package com.notifications.firebase;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evlera.cameraview.demo.R;
import com.notifications.firebase.utils.TinyDB;

/**
 * Tells the user with a toast when a push message has marked the app blocked. Never throws.
 */
public class BlockAppCheck {

    private final Context context;

    public BlockAppCheck(Context context) {
        this.context = context;
    }

    public void check() {
        try {
            if (new TinyDB(context).getIsAppBlocked()) {
                Toast.makeText(context, R.string.app_blocked, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            Log.e("BlockAppCheck", "check failed", t);
        }
    }
}
