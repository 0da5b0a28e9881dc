// Stand-in for Play Billing's BillingFlowParams (see README).
package com.android.billingclient.api;

public class BillingFlowParams {
    public final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * A public field here; the library uses setSkuDetails.
         */
        public SkuDetails skuDetails;

        private Builder() {
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
