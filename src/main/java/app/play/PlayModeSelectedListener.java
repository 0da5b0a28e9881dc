/*
 * Stores a spinner's zero-based position as an int in the settings activity's gamePrefs, under
 * "PlayMode" by default or under a key that a subclass passes in. Each selection commits at once,
 * and clearing the selection writes nothing.
 */
package app.play;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.zalvalin.ganesha.tap2win.SettingsActivity;

/**
 * Saves the selected spinner position under its key in "GamePrefs".
 */
public class PlayModeSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SettingsActivity activity;
    public final String key;

    public PlayModeSelectedListener(SettingsActivity activity) {
        this(activity, "PlayMode");
    }

    /**
     * Protected so that only subclasses, such as the time-span listener, pick another key.
     */
    protected PlayModeSelectedListener(SettingsActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = activity.gamePrefs.edit();
        // The index is stored, not the item text, so reordering the spinner's entries changes what
        // a saved value means.
        editor.putInt(key, position);
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
