/*
 * Builds one leaderboard entry from a Firestore document. The document id becomes userId, and the
 * player1name, topscore, category and country fields fill the rest.
 */
package app.play;

import com.google.firebase.firestore.DocumentSnapshot;

public class PlayerScore extends ScoreEntry {
    public final DocumentSnapshot document;

    public PlayerScore(ScoreListener listener, DocumentSnapshot document) {
        this.document = document;
        this.userId = document.getId();
        this.name = document.getData().get("player1name").toString();
        // A missing field makes toString throw, and a topscore that is not a number makes
        // parseFloat throw NumberFormatException.
        this.score = Float.parseFloat(document.getData().get("topscore").toString());
        this.category = document.getData().get("category").toString();
        this.country = document.getData().get("country").toString();
    }
}
