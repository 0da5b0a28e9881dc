// Stand-in for Play Billing's BillingClient: answers locally, nothing is paid (see README).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        public PurchasesUpdatedListener listener;
        public boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Set<String> ownedSkus = new HashSet<>();
    private final Set<String> deliveredTokens = new HashSet<>();
    private boolean ready;
    private Integer arrangedState;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next billing flow delivers a purchase in this state (1 = purchased, 2 = pending). */
    public void arrangePurchase(int purchaseState) {
        arrangedState = purchaseState;
    }

    public void startConnection(BillingClientStateListener l) {
        // Setup always reports OK here, with no service behind it; with the library it can fail or
        // disconnect.
        ready = true;
        post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // Every requested sku gets a fixed price here; the library returns only products
            // defined in the store.
            details.add(new SkuDetails(sku, "0.99"));
        }
        post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * No purchase screen is shown here: the result comes from arrangePurchase, or else
     * USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params == null || params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        String sku = params.skuDetails.getSku();
        int code;
        List<Purchase> purchases = null;
        if (ownedSkus.contains(sku)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (arrangedState != null) {
            Purchase purchase = new Purchase(arrangedState, UUID.randomUUID().toString());
            arrangedState = null;
            deliveredTokens.add(purchase.getPurchaseToken());
            if (purchase.getPurchaseState() == 1) {
                ownedSkus.add(sku);
            }
            code = BillingResponseCode.OK;
            purchases = Collections.singletonList(purchase);
        } else {
            code = BillingResponseCode.USER_CANCELED;
        }
        BillingResult result = new BillingResult(code);
        List<Purchase> delivered = purchases;
        post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(result, delivered);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = deliveredTokens.contains(params.purchaseToken)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
