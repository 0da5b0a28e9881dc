/*
 * Writes the sound switch's state to the settings activity's gamePrefs as the boolean "SoundPlay"
 * on every change, committing synchronously so later readers see it at once.
 */
package app.play;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.zalvalin.ganesha.tap2win.SettingsActivity;

public class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public SoundCheckedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.gamePrefs.edit();
        editor.putBoolean("SoundPlay", isChecked);
        editor.commit();
    }
}
