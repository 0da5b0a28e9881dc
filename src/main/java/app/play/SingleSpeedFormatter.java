package app.play;

import com.zalvalin.ganesha.tap2win.PlayDualActivity;
import com.zalvalin.ganesha.tap2win.Speedometer;

public class SingleSpeedFormatter implements Speedometer.LabelFormatter {
    public final PlayDualActivity activity;

    public SingleSpeedFormatter(PlayDualActivity activity) {
        this.activity = activity;
    }

    @Override
    public String format(double speed, double maxSpeed) {
        // TRICK: Make the number cast to an int to remove decimals.
        return String.valueOf((int) Math.round(speed));
    }
}
