// Stand-in for Play Billing's Purchase (see README).
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;

    Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
