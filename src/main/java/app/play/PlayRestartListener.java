/*
 * Restarts the round of the activity it holds on click, but only when secondsLeft is zero; clicks
 * while time remains are ignored.
 */
package app.play;

import android.view.View;

import com.zalvalin.ganesha.tap2win.PlayDualActivity;

public class PlayRestartListener implements View.OnClickListener {
    public final PlayDualActivity activity;

    public PlayRestartListener(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.secondsLeft == 0) {
            activity.onRestart();
        }
    }
}
