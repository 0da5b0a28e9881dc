/*
 * Counts taps for the top player. Each click bumps topTapCount, replays the tap sound when sound
 * is enabled, vibrates for 15 ms and shows the new count; the first tap of a round starts the
 * round.
 */
package app.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;
import android.view.View;

import com.zalvalin.ganesha.tap2win.PlayDualActivity;

public class DualTapListener implements View.OnClickListener {
    public final PlayDualActivity activity;

    public DualTapListener(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.topTapCount++;
        // Play the tap sound.
        if (activity.soundEnabled) {
            if (activity.topTapPlayer.isPlaying()) {
                activity.topTapPlayer.stop();
            }

            AssetFileDescriptor afd;
            try {
                // reset() puts the player back in its idle state, which setDataSource needs. Any
                // failure here is only printed, so the tap still counts.
                activity.topTapPlayer.reset();
                afd = activity.getAssets().openFd("rollover2.wav");
                activity.topTapPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                afd.close();
                activity.topTapPlayer.prepare();
                activity.topTapPlayer.start();
            } catch (Exception e) {e.printStackTrace();}
        }
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15);

        activity.topScoreBoard.setText(Integer.toString(activity.topTapCount));

        // roundActive is shared with the bottom player's listener, so only the first tap from
        // either side schedules the speed updater (100 ms) and the countdown (1 s).
        if (activity.topTapCount == 1 && !activity.roundActive) {
            activity.roundActive = true;
            activity.speedHandler.postDelayed(activity.speedUpdater, 100);
            activity.timerHandler.postDelayed(activity.countdownTask, 1000);
        }
    }
}
