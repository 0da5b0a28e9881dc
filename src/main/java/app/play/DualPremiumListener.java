/*
 * Handles the answer to a purchase acknowledgement on the two-player screen. Any code other than
 * OK returns at once; on OK the player is told of premium status, the no-ads icon is hidden and
 * the premium flag is set.
 */
package app.play;

import android.support.annotation.NonNull;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvalin.ganesha.tap2win.PlayDualActivity;
import com.zalvalin.ganesha.tap2win.R;

public class DualPremiumListener implements AcknowledgePurchaseResponseListener {
    public final PlayDualActivity activity;

    public DualPremiumListener(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        activity.showShortToast(activity.getString(R.string.toast_InApp_PREMIUM_MEMBER));
        // INVISIBLE keeps the icon's space in the layout, so the views around it do not move.
        activity.noAdsIcon.setVisibility(View.INVISIBLE);
        activity.setPremiumMember(true);
    }
}
