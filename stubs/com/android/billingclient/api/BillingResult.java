// Stand-in for Play Billing's BillingResult (see README).
package com.android.billingclient.api;

public class BillingResult {
    public final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
