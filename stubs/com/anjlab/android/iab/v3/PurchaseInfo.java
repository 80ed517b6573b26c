// Stand-in for the billing client's purchase data of a transaction.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String purchaseData;

    public PurchaseInfo(String purchaseData) {
        this.purchaseData = purchaseData;
    }
}
