/*
 * Replaces BillingProcessor's static store with one backed by an in-memory set of owned product
 * ids. restore puts a fresh default store back. Because the field is static, a test that calls
 * install should call restore afterwards so later tests do not see the paid behaviour.
 */
package com.anjlab.android.iab.v3;

import java.util.HashSet;
import java.util.Set;

/** Test-only: makes the billing stand-in answer paid (a purchase completes and is owned until consumed). */
public final class PaidBilling {
    private PaidBilling() {
    }

    public static void install() {
        BillingProcessor.store = new BillingProcessor.Store() {
            // Owned ids live only as long as this store, so each install starts with nothing
            // owned.
            final Set<String> owned = new HashSet<>();

            @Override
            boolean owns(String productId) {
                return owned.contains(productId);
            }

            @Override
            boolean buy(String productId) {
                owned.add(productId);
                return true;
            }

            @Override
            boolean consume(String productId) {
                // Consuming an id that is not owned returns false, and consuming one twice returns
                // false the second time.
                return owned.remove(productId);
            }
        };
    }

    public static void restore() {
        BillingProcessor.store = new BillingProcessor.Store();
    }
}
