/*
 * Plays single and two-player rounds under Robolectric and checks the top score and category
 * written to the player's users document in Firestore. Each test registers a player and stores its
 * id in GamePrefs, starts a play screen, taps its button, then advances the main looper past the
 * end of the round so the round's upload runs. Results are read back from the first users document
 * whose player1name matches, so each test uses its own name. getResult is called at once because
 * these tasks are already complete when they are returned.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.play.StartActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreUploadTest {

    private static void register(String name) {
        Map<String, Object> user = MenuActivityTest.user(name, 0);
        user.put("category", "");
        String id = FirebaseFirestore.getInstance().collection("users").add(user).getResult().getId();
        // Committed before MenuActivity is built, so the menu starts with this player's id and
        // with sound off.
        RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0).edit()
                .putString("FirebaseId", id).putBoolean("SoundPlay", false).commit();
        Robolectric.buildActivity(MenuActivity.class).setup();
    }

    private static void round(View tap, int taps) {
        for (int i = 0; i < taps; i++) tap.performClick();
        // Eleven seconds outlasts the round. The checks expect a ten-second round, so 30 taps give
        // 3.00 tps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    private static DocumentSnapshot doc(String name) {
        return FirebaseFirestore.getInstance().collection("users").whereEqualTo("player1name", name).get().getResult().getDocuments().get(0);
    }

    private static float topscore(String name) {
        // Read through Number so that both integer and floating-point stored values work.
        return ((Number) doc(name).get("topscore")).floatValue();
    }

    @Test
    public void singleRoundUploadsTopScore() {
        register("ACE");
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
        round(a.tapButton, 30);
        assertEquals(3f, topscore("ACE"), 0.001f);
        assertEquals("10", doc("ACE").get("category"));
        assertEquals("ACE", StartActivity.scores.get(StartActivity.scores.size() - 1).name);
        assertEquals("World Record:3.00 tps", a.worldRecordView.getText().toString());
        // A 10-tap round gives 1 tps, which must not lower the stored 3.00.
        round(Robolectric.buildActivity(PlayActivity.class).setup().get().tapButton, 10);
        assertEquals(3f, topscore("ACE"), 0.001f);
    }

    @Test
    public void dualRoundSubmitsOnlyABetterScore() {
        register("DUO");
        round(Robolectric.buildActivity(PlayDualActivity.class).setup().get().bottomTapButton, 20);
        assertEquals(2f, topscore("DUO"), 0.001f);
        assertEquals("10", doc("DUO").get("category"));
        // 15 taps give 1.5 tps, which is below the stored 2.0.
        round(Robolectric.buildActivity(PlayDualActivity.class).setup().get().bottomTapButton, 15);
        assertEquals(2f, topscore("DUO"), 0.001f);
        // Both players share the record: the lower rate of the round does not replace the higher.
        PlayDualActivity both = Robolectric.buildActivity(PlayDualActivity.class).setup().get();
        // The top taps come before the clock advances. With 30 and 25 taps the players reach 3.0
        // and 2.5 tps.
        for (int i = 0; i < 30; i++) both.topTapButton.performClick();
        round(both.bottomTapButton, 25);
        assertEquals(3f, topscore("DUO"), 0.001f);
    }

    @Test
    public void roundBelowAFullTopTenIsNotUploaded() {
        for (int i = 0; i < 10; i++) FirebaseFirestore.getInstance().collection("users").add(MenuActivityTest.user("F" + i, 1.0));
        register("LOW");
        // One tap is 0.1 tps, below all ten scores of 1.0, so topscore stays 0.
        round(Robolectric.buildActivity(PlayActivity.class).setup().get().tapButton, 1);
        assertEquals(0f, topscore("LOW"), 0f);
    }
}
