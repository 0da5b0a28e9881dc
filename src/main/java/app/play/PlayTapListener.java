/*
 * Counts taps for the bottom player of the two-player screen. Each click bumps bottomTapCount,
 * replays the tap sound when sound is enabled, vibrates for 15 ms and shows the count.
 */
package app.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;
import android.view.View;

import com.zalvalin.ganesha.tap2win.PlayDualActivity;

public class PlayTapListener implements View.OnClickListener {
    public final PlayDualActivity activity;

    public PlayTapListener(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bottomTapCount++;
        // Play the tap sound.
        if (activity.soundEnabled) {
            if (activity.bottomTapPlayer.isPlaying()) {
                activity.bottomTapPlayer.stop();
            }

            AssetFileDescriptor afd;
            try {
                // reset() first puts the player back in its idle state, which setDataSource needs.
                // The descriptor is closed once the player holds the data source, and any failure
                // is only printed, so the tap still counts.
                activity.bottomTapPlayer.reset();
                afd = activity.getAssets().openFd("rollover2.wav");
                activity.bottomTapPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                afd.close();
                activity.bottomTapPlayer.prepare();
                activity.bottomTapPlayer.start();
            } catch (Exception e) {e.printStackTrace();}

        }
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15);

        activity.bottomScoreBoard.setText(Integer.toString(activity.bottomTapCount));

        // roundActive is shared with the top player's listener, so only the first tap from either
        // side schedules the speed updater (100 ms) and the countdown (1 s).
        if (activity.bottomTapCount == 1 && !activity.roundActive) {
            activity.roundActive = true;
            activity.speedHandler.postDelayed(activity.speedUpdater, 100);
            activity.timerHandler.postDelayed(activity.countdownTask, 1000);
        }
    }
}
