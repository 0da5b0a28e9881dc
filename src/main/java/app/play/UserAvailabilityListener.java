/*
 * Decides from a Firestore query whether a nickname is free. The name counts as free only when the
 * query succeeded and returned no existing document; then the activity saves the nickname with the
 * country. Otherwise, including when the query failed, the progress bar is hidden, a not-available
 * toast is shown and dialog 0 is rebuilt so the player can try again.
 */
package app.play;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.zalvalin.ganesha.tap2win.PlayActivity;
import com.zalvalin.ganesha.tap2win.R;

public class UserAvailabilityListener implements OnCompleteListener<QuerySnapshot> {
    public final PlayActivity activity;

    public final String nickname;
    public final String country;

    public UserAvailabilityListener(PlayActivity activity, String nickname, String country) {
        this.activity = activity;
        this.nickname = nickname;
        this.country = country;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        boolean playerNameFound = false;
        if (task.isSuccessful()) {
            // Starts as true and is cleared by the first existing document, so an empty result
            // means the name is free.
            playerNameFound = true;
            // The name is only usable when no existing document matches it.
            for (QueryDocumentSnapshot document : task.getResult()) {
                if (document.exists()) {
                    playerNameFound = false;
                    break;
                }
            }
        } else {
            Log.d("firebaseX", "Error getting documents: ", task.getException());
        }

        if (playerNameFound) {
            activity.saveNickname(nickname, country);
        } else {
            activity.progressBar.setVisibility(View.GONE);
            Toast toast = Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.toast_UserNotAvailable),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.getView().setBackgroundColor(activity.getResources().getColor(R.color.orange));
            toast.show();
            // removeDialog discards the cached dialog, so showDialog creates it anew instead of
            // reusing the old instance.
            activity.removeDialog(0);
            activity.showDialog(0);
        }
    }
}
