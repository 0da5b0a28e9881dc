/*
 * Robolectric tests of the No Ads purchase on the menu, single and dual screens. Each screen uses
 * a billingClient whose arrangePurchase sets the outcome of the next purchase flow, and with
 * nothing arranged the flow is cancelled. Each click drains the looper and then checks the latest
 * toast. The PremiumMember flag in GamePrefs records a purchase and, when already set, keeps
 * billing unconnected and ads unloaded on every screen.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.play.DualBillingListener;
import app.play.MenuBillingListener;
import app.play.PlayBillingListener;
import app.play.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Seeds the premium flag and a FirebaseId, and returns the same preferences the activities
     * read, so later edits show up in them.
     */
    private static SharedPreferences prefs(boolean premium) {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0);
        p.edit().putBoolean("PremiumMember", premium).putString("FirebaseId", "me").commit();
        return p;
    }

    /**
     * Drains the looper after the click so the purchase callbacks and their toast have run.
     */
    private static void click(View v, String toast) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The idle lets billing setup finish, so readiness and product details are in place when
     * callers look.
     */
    private static MenuActivity menu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void menuNoAdsCancelPendingPaidAndOwned() {
        SharedPreferences p = prefs(false);
        MenuActivity menu = menu();
        assertTrue(menu.billingClient.isReady());
        // The menu's billing setup fills the static skuDetails map, keyed by product id.
        assertEquals("my_tps_product", StartActivity.skuDetails.get("my_tps_product").getSku());
        // With nothing arranged the flow is cancelled and the flag stays false.
        click(menu.noAdsButton, "Purchase cancelled");
        assertFalse(p.getBoolean("PremiumMember", true));
        // Code 2 reports "Not purchased", and the flag still stays false.
        menu.billingClient.arrangePurchase(2);
        click(menu.noAdsButton, "Not purchased");
        assertFalse(p.getBoolean("PremiumMember", true));
        // Code 1 completes the purchase: thanks toast, premium drawable, disabled button and the
        // flag set.
        menu.billingClient.arrangePurchase(1);
        click(menu.noAdsButton, "Thank you! Ads are removed");
        assertEquals(R.drawable.premium_member, shadowOf(menu.noAdsButton.getDrawable()).getCreatedFromResId());
        assertFalse(menu.noAdsButton.isEnabled());
        assertTrue(p.getBoolean("PremiumMember", false));
        // Clearing the flag while the purchase is still owned: buying again reports ownership and
        // sets the flag back.
        p.edit().putBoolean("PremiumMember", false).commit();
        click(menu.noAdsButton, "You already own No Ads");
        assertTrue(p.getBoolean("PremiumMember", false));
    }

    @Test
    public void singleScreenPurchaseRestartsIt() {
        SharedPreferences p = prefs(false);
        // Building the menu first fills StartActivity.skuDetails, as the first test checks, before
        // the play screen starts.
        menu();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertTrue(play.billingClient.isReady());
        // A non-premium screen loads an interstitial.
        assertNotNull(play.interstitialAd);
        click(play.noAdsButton, "Purchase cancelled");
        play.billingClient.arrangePurchase(1);
        click(play.noAdsButton, "Thank you! Ads are removed");
        // A purchase on the single screen hides the button, starts a fresh PlayActivity and
        // finishes the current one.
        assertEquals(View.INVISIBLE, play.noAdsButton.getVisibility());
        assertTrue(p.getBoolean("PremiumMember", false));
        assertEquals(PlayActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void dualScreenPurchaseHidesIcon() {
        SharedPreferences p = prefs(false);
        menu();
        PlayDualActivity dual = Robolectric.buildActivity(PlayDualActivity.class).setup().get();
        assertTrue(dual.billingClient.isReady());
        assertNotNull(dual.interstitialAd);
        click(dual.noAdsIcon, "Purchase cancelled");
        dual.billingClient.arrangePurchase(1);
        // On the dual screen a purchase hides the icon and sets the flag.
        click(dual.noAdsIcon, "Thank you! Ads are removed");
        assertEquals(View.INVISIBLE, dual.noAdsIcon.getVisibility());
        assertTrue(p.getBoolean("PremiumMember", false));
    }

    @Test
    public void premiumScreensStartNoBillingAndNoAds() {
        // With the flag already set, no screen connects billing or loads an interstitial.
        prefs(true);
        MenuActivity menu = menu();
        assertFalse(menu.billingClient.isReady());
        // The menu shows the premium drawable on a disabled button, and both play screens hide
        // theirs.
        assertFalse(menu.noAdsButton.isEnabled());
        assertEquals(R.drawable.premium_member, shadowOf(menu.noAdsButton.getDrawable()).getCreatedFromResId());
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertFalse(play.billingClient.isReady());
        assertNull(play.interstitialAd);
        assertEquals(View.INVISIBLE, play.noAdsButton.getVisibility());
        PlayDualActivity dual = Robolectric.buildActivity(PlayDualActivity.class).setup().get();
        assertFalse(dual.billingClient.isReady());
        assertNull(dual.interstitialAd);
        assertEquals(View.INVISIBLE, dual.noAdsIcon.getVisibility());
    }

    @Test
    public void lostConnectionShowsToast() {
        prefs(false);
        // Each screen's billing listener shows the same toast when the service disconnects.
        new MenuBillingListener(menu()).onBillingServiceDisconnected();
        assertEquals("Could not connect to the store", ShadowToast.getTextOfLatestToast());
        // Resetting between screens makes each assert see its own toast rather than the previous
        // one.
        ShadowToast.reset();
        new PlayBillingListener(Robolectric.buildActivity(PlayActivity.class).setup().get()).onBillingServiceDisconnected();
        assertEquals("Could not connect to the store", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        new DualBillingListener(Robolectric.buildActivity(PlayDualActivity.class).setup().get()).onBillingServiceDisconnected();
        assertEquals("Could not connect to the store", ShadowToast.getTextOfLatestToast());
    }
}
