/*
 * Reuses the parent's spinner-position saving, storing the chosen index under "TimeSpan" instead.
 */
package app.play;

import com.zalvalin.ganesha.tap2win.SettingsActivity;

public class TimeSpanSelectedListener extends PlayModeSelectedListener {
    public TimeSpanSelectedListener(SettingsActivity activity) {
        super(activity, "TimeSpan");
    }
}
