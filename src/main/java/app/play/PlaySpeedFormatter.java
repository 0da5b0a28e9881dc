package app.play;

import com.zalvalin.ganesha.tap2win.PlayActivity;
import com.zalvalin.ganesha.tap2win.Speedometer;

public class PlaySpeedFormatter implements Speedometer.LabelFormatter {
    public final PlayActivity activity;

    public PlaySpeedFormatter(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public String format(double speed, double maxSpeed) {
        // TRICK: Make the number cast to an int to remove decimals.
        return String.valueOf((int) Math.round(speed));
    }
}
