/*
 * Handles a purchase acknowledgement on the menu screen. Only an OK response counts; after it the
 * player is told of premium status and the premium flag is set.
 */
package app.play;

import android.support.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvalin.ganesha.tap2win.MenuActivity;
import com.zalvalin.ganesha.tap2win.R;

public class MenuPremiumListener implements AcknowledgePurchaseResponseListener {
    public final MenuActivity activity;

    public MenuPremiumListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        activity.showShortToast(activity.getString(R.string.toast_InApp_PREMIUM_MEMBER));
        // Swapping the image and disabling the button marks the purchase as done and stops a
        // second purchase from this screen.
        activity.noAdsButton.setImageResource(R.drawable.premium_member);
        activity.noAdsButton.setEnabled(false);
        activity.setPremiumMember(true);
    }
}
