// Stand-in for the Play billing client. There is no store here: nothing is owned, and subscribe/purchase
// report that billing is unavailable. Callbacks are posted on the main thread.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BillingProcessor {

    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Decides what is owned and whether a purchase completes. The only store here owns nothing. */
    static class Store {
        boolean owns(String productId) {
            return false;
        }

        boolean buy(String productId) {
            return false;
        }

        boolean consume(String productId) {
            return false;
        }
    }

    static Store store = new Store();

    private final Handler main = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    /**
     * The context and licenseKey are ignored here. The library binds to the Play billing service
     * with the context and checks purchase signatures against the key.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /**
     * Reports initialized without connecting to anything, unlike the library, which waits for its
     * service connection first.
     */
    public void initialize() {
        main.post(() -> {
            if (handler != null) handler.onBillingInitialized();
        });
    }

    public boolean isSubscribed(String productId) {
        return store.owns(productId);
    }

    public boolean isPurchased(String productId) {
        return store.owns(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return buy(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        return buy(productId);
    }

    private boolean buy(String productId) {
        boolean bought = store.buy(productId);
        main.post(() -> {
            if (handler == null) return;
            if (bought) {
                handler.onProductPurchased(productId, new TransactionDetails(
                        new PurchaseInfo("{\"productId\":\"" + productId + "\"}")));
            } else {
                handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return bought;
    }

    public boolean consumePurchase(String productId) {
        return store.consume(productId);
    }

    /** No purchase flow runs through activity results here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The library unbinds from the billing service here. This only drops the handler, so callbacks
     * that are already posted do nothing.
     */
    public void release() {
        handler = null;
    }

    public interface IBillingHandler {
        void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, @Nullable Throwable error);

        void onBillingInitialized();
    }
}
