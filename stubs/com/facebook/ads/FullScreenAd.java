// Stand-in base of the Facebook full-screen ads (interstitial, rewarded video); callbacks on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {

    private final Handler main = new Handler(Looper.getMainLooper());
    private L listener;
    boolean loaded;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    /** An ad is shown once; a new load is needed for the next one. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (listener != null) reportShown(listener);
        });
    }

    /** Reports to the listener that the ad was shown and closed. */
    abstract void reportShown(L listener);

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
