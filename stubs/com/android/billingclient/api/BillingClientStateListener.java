// Stand-in for Play Billing's BillingClientStateListener (see README).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult r);

    void onBillingServiceDisconnected();
}
