/*
 * Connects the menu screen to billing and fills the shared price cache. When setup reports OK and
 * the client is ready, it asks asynchronously for the in-app details of the activity's productId.
 * The reply stores each SkuDetails in StartActivity.skuDetails, keyed by its SKU. A dropped
 * service connection only shows a short error toast.
 */
package app.play;

import android.support.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalvalin.ganesha.tap2win.MenuActivity;
import com.zalvalin.ganesha.tap2win.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBillingListener implements BillingClientStateListener {
    public final MenuActivity activity;

    public MenuBillingListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK &&
            activity.billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(activity.productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            activity.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // A failed query or a null list leaves the cache as it was, holding
                        // whatever earlier replies put there.
                        if (skuDetailsList != null && billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            for (Object skuDetailsObject : skuDetailsList) {
                                SkuDetails skuDetails = (SkuDetails) skuDetailsObject;
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                // put replaces any older entry for the same SKU, so a repeat query
                                // refreshes the entry rather than adding a second one. The map is
                                // static and outlives this activity.
                                StartActivity.skuDetails.put(sku, skuDetails);
                            }
                        }
                    }
                });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        activity.showShortToast(activity.getString(R.string.toast_InApp_ConnectionError));
    }

}
