// Stand-in for Play Billing's AcknowledgePurchaseParams (see README).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * A public field here; the library uses setPurchaseToken.
         */
        public String purchaseToken;

        private Builder() {
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
