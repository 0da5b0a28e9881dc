/*
 * Handles a purchase acknowledgement on the single-player screen. A code other than OK returns
 * early; on OK the player is told, the no-ads button is hidden, the premium flag is set and the
 * screen is restarted.
 */
package app.play;

import android.support.annotation.NonNull;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvalin.ganesha.tap2win.PlayActivity;
import com.zalvalin.ganesha.tap2win.R;

public class PlayPremiumListener implements AcknowledgePurchaseResponseListener {
    public final PlayActivity activity;

    public PlayPremiumListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        activity.showShortToast(activity.getString(R.string.toast_InApp_PREMIUM_MEMBER));
        activity.noAdsButton.setVisibility(View.INVISIBLE);
        activity.setPremiumMember(true);
        // This comes after setPremiumMember, so the restart runs with the flag already set.
        activity.onRestart();
    }
}
