// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (see README).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult r);
}
