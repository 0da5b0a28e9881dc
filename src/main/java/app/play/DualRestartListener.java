/*
 * Restarts the two-player round on click, but only once secondsLeft has reached zero; clicks while
 * time remains do nothing.
 */
package app.play;

import android.view.View;

import com.zalvalin.ganesha.tap2win.PlayDualActivity;

public class DualRestartListener implements View.OnClickListener {
    public final PlayDualActivity activity;

    public DualRestartListener(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.secondsLeft == 0) {
            activity.onRestart();
        }
    }
}
