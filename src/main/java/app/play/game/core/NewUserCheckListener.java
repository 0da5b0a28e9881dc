/*
 * Holds the dual screen's activity, both player names and a country, and when a Firestore query
 * task completes, successful or not, passes them with the task to the static
 * PlayDualActivity.onNameCheckComplete.
 */
package app.play.game.core;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.zalvalin.ganesha.tap2win.PlayDualActivity;

public class NewUserCheckListener implements OnCompleteListener<QuerySnapshot> {
    public final PlayDualActivity activity;

    public final String playerOne;
    public final String playerTwo;
    public final String country;

    public NewUserCheckListener(PlayDualActivity activity, String playerOne, String playerTwo, String country) {
        this.activity = activity;
        this.playerOne = playerOne;
        this.playerTwo = playerTwo;
        this.country = country;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        // The task goes on unchecked, so the static handler must test its success itself.
        PlayDualActivity.onNameCheckComplete(activity, playerOne, playerTwo, country, task);
    }
}
