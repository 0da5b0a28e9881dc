/*
 * Runs a countdown whose ticks do nothing. When it ends, it drops dialog 1 and shows the
 * activity's interstitial ad if one has loaded.
 */
package app.play;

import android.os.CountDownTimer;

import com.zalvalin.ganesha.tap2win.PlayDualActivity;

public class GameTimer extends CountDownTimer {
    public final PlayDualActivity activity;

    public GameTimer(PlayDualActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.removeDialog(1);

        // A null ad, or one that has not finished loading, is skipped.
        if (activity.interstitialAd != null && activity.interstitialAd.isLoaded())
            activity.interstitialAd.show();
    }
}
