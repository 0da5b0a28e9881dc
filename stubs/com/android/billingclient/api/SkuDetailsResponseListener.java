// Stand-in for Play Billing's SkuDetailsResponseListener (see README).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult r, List<SkuDetails> list);
}
