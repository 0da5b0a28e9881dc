/*
 * Checks the app's screens under Robolectric: which activities the menu's buttons start, the like
 * dialog, the top-scores table, the settings spinners and checkbox, the help text, and the country
 * picker shown when play starts. Each test builds fresh activities and drives them mostly through
 * their views. Outcomes are read from started-activity intents, the latest dialog or toast, and
 * the GamePrefs preferences that all the screens share. The table reads the static
 * StartActivity.scores list, so that test fills the list itself before building the screen.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.play.ScoreEntry;
import app.play.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * All screens read and write this one preferences file. The tests change it directly to set up
     * a case, or read it to check what a screen saved.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0);
    }

    /**
     * Returns the class of the activity the click started. getNextStartedActivity consumes that
     * intent, so each call sees only its own click. A click that starts nothing fails here with a
     * NullPointerException.
     */
    private static String opened(Activity a, int button) {
        a.findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndPlayFollowsTheSavedMode() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(PlayActivity.class.getName(), opened(menu, R.id.play));
        // The mode is changed after the menu was created. These checks therefore show that the
        // menu reads PlayMode on each click, not once at start.
        prefs().edit().putInt("PlayMode", 1).commit();
        assertEquals(PlayDualActivity.class.getName(), opened(menu, R.id.play));
        prefs().edit().putInt("PlayMode", 0).commit();
        assertEquals(PlayActivity.class.getName(), opened(menu, R.id.play));
        assertEquals(ScoresActivity.class.getName(), opened(menu, R.id.scores));
        assertEquals(SettingsActivity.class.getName(), opened(menu, R.id.settings));
        assertEquals(HelpActivity.class.getName(), opened(menu, R.id.help));
    }

    /**
     * Opens the like dialog, presses one of its buttons and checks that the activity keeps no
     * dialog under id 0. The pressed dialog is returned so callers can tell instances apart.
     */
    private static Dialog like(MenuActivity menu, int button) {
        menu.findViewById(R.id.like).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        assertNull(shadowOf(menu).getDialogById(0));
        return d;
    }

    @Test
    public void likeDialogOpensTheStorePageOrToastsAndIsDiscarded() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Dialog no = like(menu, R.id.btnNo);
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The Yes press comes from a new dialog instance, so each like click builds its own
        // dialog.
        assertNotSame(no, like(menu, R.id.btnYes));
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.zalvalin.ganesha.tap2win",
                store.getDataString());
        // From here on, Robolectric makes startActivity throw for intents that no activity
        // handles. The store intent now fails, and the screen must show its error toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        like(menu, R.id.btnYes);
        assertEquals("Error!! Couldn't open play store", ShadowToast.getTextOfLatestToast());
    }

    private static ScoreEntry entry(String id, String name, float score, String country, String span) {
        ScoreEntry e = new ScoreEntry();
        e.userId = id;
        e.name = name;
        e.score = score;
        e.country = country;
        e.category = span;
        return e;
    }

    /**
     * Appends each cell's text followed by a '|', so a four-cell row yields four bars. It expects
     * a TableRow whose children are all TextViews.
     */
    private static String row(TableLayout t, int i) {
        TableRow r = (TableRow) t.getChildAt(i);
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < r.getChildCount(); c++) {
            s.append(((TextView) r.getChildAt(c)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scoresTableListsBestFirstAndSaysWhenEmpty() {
        // Under a German default, locale-aware formatting would print 12 as 12,00. The expected
        // 12.00 shows that the table formats numbers the same whatever the locale.
        Locale.setDefault(Locale.GERMANY);
        // The list is static and shared between tests, so it is emptied before this test's entries
        // go in.
        StartActivity.scores.clear();
        StartActivity.scores.add(entry("b1", "BOB", 3.5f, "Select Country", ""));
        StartActivity.scores.add(entry("x9abcdefghijABCDEFGH", "PLAYER1", 7.125f, "Chile", "20"));
        StartActivity.scores.add(entry("a1", "ANN", 12f, "India", "10"));
        ScoresActivity screen = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        TableLayout t = screen.findViewById(R.id.tableTopScores);
        // The entries were added worst first. Sorting 12 > 7.125 > 3.5 must give ANN, PLAYER1,
        // BOB.
        assertEquals(3, t.getChildCount());
        assertEquals("1| ANN | 12.00 | India |10s|", row(t, 0));
        // 7.125 prints as 7.13, so halves round up. A player named PLAYER1 is shown with its
        // userId appended.
        assertEquals("2| PLAYER1x9abcdefghijABCDEFGH | 7.13 | Chile |20s|", row(t, 1));
        // The country Select Country shows as NA. An empty category drops the time cell, leaving
        // four cells instead of five.
        assertEquals("3| BOB | 3.50 | NA |", row(t, 2));
        // Without the purchase the banner sits below the rows, and a long name keeps the last column on screen.
        shadowOf(Looper.getMainLooper()).idle();
        int[] first = new int[2], banner = new int[2], time = new int[2];
        t.getChildAt(0).getLocationInWindow(first);
        ((ViewGroup) screen.findViewById(R.id.relAdParent)).getChildAt(0).getLocationInWindow(banner);
        View timeCell = ((TableRow) t.getChildAt(1)).getChildAt(4);
        timeCell.getLocationInWindow(time);
        assertTrue(t.getChildAt(0).getHeight() > 0 && first[1] + t.getChildAt(0).getHeight() <= banner[1]);
        assertTrue(time[0] + timeCell.getWidth() <= screen.getWindow().getDecorView().getWidth());

        StartActivity.scores.clear();
        // A second screen is built over the now empty list. Its table holds a single TextView
        // instead of rows.
        t = Robolectric.buildActivity(ScoresActivity.class).setup().get().findViewById(R.id.tableTopScores);
        assertEquals(1, t.getChildCount());
        assertTrue(((TextView) t.getChildAt(0)).getText().toString().startsWith("No Records Exists"));
    }

    @Test
    public void settingsShowAndSaveModeTimeSpanAndSound() {
        // The controller is kept so the test can pause and resume the screen itself.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        Spinner mode = c.get().findViewById(R.id.spnPlayMode);
        Spinner span = c.get().findViewById(R.id.spnTimeSpan);
        CheckBox sound = c.get().findViewById(R.id.cbSound);
        assertEquals(0, mode.getSelectedItemPosition());
        assertEquals(0, span.getSelectedItemPosition());
        assertTrue(sound.isChecked());
        c.pause();
        // false is the lookup default here, so true can only be a value the screen saved on pause.
        assertTrue(prefs().getBoolean("SoundPlay", false));
        c.resume();
        mode.setSelection(1);
        span.setSelection(3);
        sound.performClick();
        // Spinner selection listeners are called through the main looper, so the looper is drained
        // before the prefs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("PlayMode", 0));
        assertEquals(3, prefs().getInt("TimeSpan", 0));
        assertFalse(prefs().getBoolean("SoundPlay", true));

        // A fresh screen must show the saved values, so settings are read back from GamePrefs when
        // it is created.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spnPlayMode)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spnTimeSpan)).getSelectedItemPosition());
        assertFalse(((CheckBox) again.findViewById(R.id.cbSound)).isChecked());
    }

    @Test
    public void helpShowsTheHelpTextLineByLine() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // readAllLines drops line endings, so the expected text rejoins the lines and adds a final
        // newline. The screen ends every line with a newline, the last one included.
        String text = String.join("\n", Files.readAllLines(Paths.get("src/main/res/raw/tapgamehelp"))) + "\n";
        assertEquals(text, ((TextView) help.findViewById(R.id.TextView_HelpText)).getText().toString());
    }

    /**
     * Setting up PlayActivity shows the names dialog at once. The spinner is taken from whatever
     * dialog was shown last.
     */
    private static Spinner countrySpinner() {
        Robolectric.buildActivity(PlayActivity.class).setup();
        return ShadowDialog.getLatestDialog().findViewById(R.id.spnCountry);
    }

    @Test
    public void namesDialogListsCountriesSortedOnceAndKeepsTheChoice() {
        Spinner spinner = countrySpinner();
        Adapter a = spinner.getAdapter();
        assertEquals("Select Country", a.getItem(0));
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < a.getCount(); i++) {
            shown.add((String) a.getItem(i));
        }
        // Expected list: each non-empty display country of the available locales, kept once per
        // case-insensitive spelling and sorted without regard to case. Position 0 stays the Select
        // Country prompt.
        TreeSet<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Locale l : Locale.getAvailableLocales()) {
            if (!l.getDisplayCountry().isEmpty()) {
                all.add(l.getDisplayCountry());
            }
        }
        assertEquals(new ArrayList<>(all), shown);

        spinner.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 5 is stored under Country as the item index, and a later dialog reopens at 5.
        assertEquals(5, prefs().getInt("Country", 0));
        assertEquals(5, countrySpinner().getSelectedItemPosition());
    }
}
