/*
 * Reacts to the billing client's connection for the two-player screen. When setup reports OK and
 * the activity's client is ready, it builds an in-app SKU request that holds only the activity's
 * productId. A dropped service connection shows a short error toast instead.
 */
package app.play;

import android.support.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.zalvalin.ganesha.tap2win.PlayDualActivity;
import com.zalvalin.ganesha.tap2win.R;

import java.util.ArrayList;
import java.util.List;

public class DualBillingListener implements BillingClientStateListener {
    public final PlayDualActivity activity;

    public DualBillingListener(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Both checks must pass. Any other response code, or an OK result while the client is not
        // ready, builds nothing.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK &&
            activity.billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(activity.productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        activity.showShortToast(activity.getString(R.string.toast_InApp_ConnectionError));
    }

}
