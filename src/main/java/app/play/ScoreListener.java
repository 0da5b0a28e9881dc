/*
 * Keeps the shared leaderboard in step with a Firestore query. Each snapshot replaces
 * StartActivity.scores with one PlayerScore per document, in reversed order. When the list is not
 * empty, it shows the world record, and if no FirebaseId is stored it shows a long toast asking
 * the player to register.
 */
package app.play;

import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.zalvalin.ganesha.tap2win.R;

import java.util.Collections;

public class ScoreListener implements EventListener<QuerySnapshot> {
    public final StartActivity activity;

    @Override
    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
        // A failed listen brings an error and no snapshot: the scores stay as they were.
        if (queryDocumentSnapshots == null) return;
        // Clearing first means each event rebuilds the list from the full snapshot instead of
        // adding to it.
        StartActivity.scores.clear();
        for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
            StartActivity.scores.add(StartActivity.scores.size(), new PlayerScore(this, document));
        }

        // After the reverse, the last entry is the snapshot's first document, and its score is
        // shown as the world record. For example, documents A, B, C become C, B, A, and A's score
        // is shown.
        Collections.reverse(StartActivity.scores);
        if (StartActivity.scores.size() > 0 && StartActivity.worldRecordView != null) {
            StartActivity.worldRecordView.setText(
                    String.format("World Record:%.2f tps",
                            (StartActivity.scores.get(StartActivity.scores.size()-1)).score));

                if (activity.prefs.getString("FirebaseId", "").equals( "")) {
                    Toast toast = Toast.makeText( activity.getApplicationContext(),
                                                  activity.getString(R.string.toast_Register),
                                                  Toast.LENGTH_LONG );
                    toast.setGravity( Gravity.CENTER, 0, 0 );
                    toast.getView().setBackgroundColor(
                            activity.getResources().getColor(R.color.orange ));
                    toast.show();
                }
        }
    }

    public ScoreListener(StartActivity activity) {
        this.activity = activity;
    }
}
