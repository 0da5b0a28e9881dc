/*
 * Robolectric tests of the name dialogs on the single and dual play screens, run against the
 * "users" collection. Every submit fills the latest AlertDialog, presses its positive button and
 * drains the main looper, so Firestore callbacks and toasts have happened before the asserts. The
 * cases are an empty name, a taken name, a first registration, later renames that keep the same
 * document id, lost connectivity, and an edit whose stored id has no document.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import lib.common.store.database.CollectionQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerNamesTest {

    private static CollectionQuery users() {
        return FirebaseFirestore.getInstance().collection("users");
    }

    /**
     * Asserts that the dialog is showing first; the second field is filled only when two names are
     * given.
     */
    private static AlertDialog submit(String... names) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.etNickNamePlayer1)).setText(names[0]);
        if (names.length > 1) ((EditText) d.findViewById(R.id.etNickNamePlayer2)).setText(names[1]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Takes the first document matching both names exactly; an empty result throws, so this also
     * asserts that the document exists.
     */
    private static String idOf(String p1, String p2) {
        return users().whereEqualTo("player1name", p1).whereEqualTo("player2name", p2).get().getResult().getDocuments().get(0).getId();
    }

    @Test
    public void singleScreenNamesDialog() {
        // The stored name is in capitals and the submission "taken" is refused, so names are
        // compared after upper-casing.
        users().add(MenuActivityTest.user("TAKEN", 0));
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // An empty name shows a toast and leaves the tap button enabled.
        submit("");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(a.tapButton.isEnabled());
        a.userIcon.performClick();
        // A refused name opens a fresh dialog, so the latest dialog is no longer the one just
        // submitted.
        assertNotSame(submit("taken"), ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("That name is taken, try another", ShadowToast.getTextOfLatestToast());
        // A first success stores the new document's id; the document holds "PLAYER1" while
        // NicknameP1 and the on-screen name hold that name followed by the id.
        submit("player1");
        String id = a.prefs.getString("FirebaseId", "");
        assertEquals(id, idOf("PLAYER1", ""));
        assertEquals("PLAYER1" + id, a.prefs.getString("NicknameP1", ""));
        assertEquals("PLAYER1" + id, a.playerText.getText().toString());
        a.userIcon.performClick();
        // An unchanged submit of the stored default name keeps that player and the whole name (in capitals, as every submit).
        submit(((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etNickNamePlayer1)).getText().toString());
        // The same document is updated instead of a new one being added, so the stored id is
        // unchanged.
        assertEquals(id, a.prefs.getString("FirebaseId", ""));
        assertEquals(("PLAYER1" + id).toUpperCase(), a.prefs.getString("NicknameP1", ""));
        assertEquals(id, idOf(("PLAYER1" + id).toUpperCase(), ""));
        a.userIcon.performClick();
        // A rename rewrites the player's existing document.
        submit("max");
        assertEquals(id, idOf("MAX", ""));
        // With the first network info marked disconnected, submit is refused with a toast,
        // NicknameP1 stays MAX and the tap button stays enabled.
        shadowOf(a.getSystemService(ConnectivityManager.class).getNetworkInfo(0)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        a.userIcon.performClick();
        submit("zed");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("MAX", a.prefs.getString("NicknameP1", ""));
        assertTrue(a.tapButton.isEnabled());
        // A device without a mobile network is online through its wifi.
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        a.userIcon.performClick();
        submit("zed");
        // The name refused offline is accepted now and lands on the same document.
        assertEquals(id, idOf("ZED", ""));
    }

    @Test
    public void editOfMissingDocumentEndsInFailure() {
        // Seeds an id with no document behind it, so the edit's update fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0).edit()
                .putString("FirebaseId", "gone").putString("NicknameP1", "OLD").commit();
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
        a.userIcon.performClick();
        submit("new1");
        // After the failure the progress bar is hidden and the old name is kept.
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals("OLD", a.prefs.getString("NicknameP1", ""));
    }

    @Test
    public void dualScreenNamesDialog() {
        // An existing ANN and BEA pair makes that exact pair taken.
        Map<String, Object> pair = MenuActivityTest.user("ANN", 0);
        pair.put("player2name", "BEA");
        users().add(pair);
        PlayDualActivity a = Robolectric.buildActivity(PlayDualActivity.class).setup().get();
        // An empty second name is refused like an empty first name, and both tap buttons stay
        // enabled.
        submit("ann", "");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(a.topTapButton.isEnabled() && a.bottomTapButton.isEnabled());
        a.topUserIcon.performClick();
        assertNotSame(submit("ann", "bea"), ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("That name is taken, try another", ShadowToast.getTextOfLatestToast());
        // Only the pair is taken, so ANN with a new second name registers.
        submit("ann", "cal");
        String id = a.gamePrefs.getString("FirebaseId", "");
        assertEquals(id, idOf("ANN", "CAL"));
        assertEquals("CAL", a.gamePrefs.getString("NicknameP2", ""));
        // The bottom icon opens the same dialog, and a rename updates the same document and the
        // bottom name label.
        a.bottomUserIcon.performClick();
        submit("ANN", "dee");
        assertEquals(id, idOf("ANN", "DEE"));
        assertEquals("DEE", a.bottomPlayerName.getText().toString());
        // A found document without a second name does not hold this pair.
        Map<String, Object> solo = MenuActivityTest.user("SOLO", 0);
        solo.remove("player2name");
        users().add(solo);
        a.bottomUserIcon.performClick();
        // SOLO exists but has no second name, so SOLO with EVE is accepted and renames this pair's
        // document.
        submit("solo", "eve");
        assertEquals(id, idOf("SOLO", "EVE"));
    }
}
