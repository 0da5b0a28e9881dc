/*
 * Robolectric test of the menu screen: its six buttons are shown, and Firestore "users" documents
 * flow into StartActivity.scores through the menu's listener, ordered by topscore ascending. Once
 * more than ten users exist, only the ten highest scores are kept, still lowest first. The test
 * also checks that a failed listen leaves the list as it was and that a destroyed menu applies no
 * further updates. The user helper builds the document shape that PlayerNamesTest reuses.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.play.ScoreListener;
import app.play.StartActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import lib.common.store.database.CollectionQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Empty second name and email, category "10" and country "Chile"; topscore is an Object so
     * that callers can pass a float, an int or a double.
     */
    static Map<String, Object> user(String name, Object topscore) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("player1name", name);
        doc.put("player2name", "");
        doc.put("email", "");
        doc.put("topscore", topscore);
        doc.put("category", "10");
        doc.put("country", "Chile");
        return doc;
    }

    @Test
    public void menuShowsItsButtonsAndFillsScoresLowestFirst() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        for (int id : new int[] {R.id.play, R.id.scores, R.id.settings, R.id.help, R.id.like, R.id.no_ads}) {
            assertTrue(menu.findViewById(id).isShown());
        }

        CollectionQuery users = FirebaseFirestore.getInstance().collection("users");
        users.add(user("ANN", 7.5f));
        // Bob's id is kept so that his score can be updated later.
        String bob = users.add(user("BOB", 0)).getResult().getId();
        users.add(user("CY", 12.25));
        // Drains the main looper so the snapshot callbacks fill the scores before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, StartActivity.scores.size());
        // Ascending order: BOB 0, ANN 7.5, CY 12.25, with the double read back as a float score.
        assertEquals("BOB", StartActivity.scores.get(0).name);
        assertEquals("ANN", StartActivity.scores.get(1).name);
        assertEquals(12.25f, StartActivity.scores.get(2).score, 0.001f);

        // Nine more users score 20 to 28, making twelve; with BOB raised to 99.5, the ten highest
        // are U20 to U28 and BOB, so ANN and CY drop out and BOB moves to the end.
        for (int i = 20; i < 29; i++) users.add(user("U" + i, i));
        users.document(bob).update("topscore", 99.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, StartActivity.scores.size());
        assertEquals("U20", StartActivity.scores.get(0).name);
        assertEquals("BOB", StartActivity.scores.get(9).name);

        // A failed listen keeps the scores, and a destroyed menu listens no more.
        new ScoreListener(menu).onEvent(null, new FirebaseFirestoreException("unavailable"));
        assertEquals(10, StartActivity.scores.size());
        controller.destroy();
        // If the listener were still active, BOB at 0 would fall out of the top ten; he stays at
        // index 9.
        users.document(bob).update("topscore", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BOB", StartActivity.scores.get(9).name);
    }
}
