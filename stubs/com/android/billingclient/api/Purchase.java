// Stand-in for Play Billing's Purchase (see README).
package com.android.billingclient.api;

public class Purchase {
    private final int purchaseState;
    private final String purchaseToken;

    /**
     * The library builds a Purchase from purchase JSON instead.
     */
    Purchase(int purchaseState, String purchaseToken) {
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
