/*
 * Robolectric tests of a two-player round: both tap counts and rates, the winner dialog with its
 * orientation and timing, and the watch icons, which restart only once time is up. start pauses
 * the Choreographer, gives every MediaPlayer a 100 ms length, clears GamePrefs and sets sound.
 * idle advances the clock in 10 ms steps.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RoundDualTest {
    private static PlayDualActivity start(boolean sound) {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0).edit().clear()
                .putString("FirebaseId", "ME").putBoolean("SoundPlay", sound).commit();
        return Robolectric.buildActivity(PlayDualActivity.class).setup().get();
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void dualRoundCountsBothAndTopWinDialogClosesItself() {
        PlayDualActivity a = start(true);
        // Top taps 50 times, once every 200 ms, for the 10 s default round; bottom taps on each
        // even i plus i 1, 26 times in all.
        for (int i = 0; i < 50; i++) {
            a.topTapButton.performClick();
            if (i % 2 == 0 || i == 1) a.bottomTapButton.performClick();
            idle(200);
            if (i == 25) {
                // Midway the needles follow each player's rate.
                assertEquals(5, a.topSpeedometer.speed, 0.5);
                assertEquals(2.6, a.bottomSpeedometer.speed, 0.3);
            }
        }
        assertEquals("50", "" + a.topScoreBoard.getText());
        assertEquals("26", "" + a.bottomScoreBoard.getText());
        // Rates over the 10 s round: 50 / 10 = 5.0 and 26 / 10 = 2.6.
        assertEquals("@5.0 tap/s", "" + a.topSpeedText.getText());
        assertEquals("@2.6 tap/s", "" + a.bottomSpeedText.getText());
        assertEquals("Restart", "" + a.bottomWatchText.getText());
        assertFalse(a.topTapButton.isEnabled() || a.bottomTapButton.isEnabled());
        // Sound is on here, so the winner sound plays.
        assertTrue(a.winnerPlayer.isPlaying());
        Dialog d = shadowOf(a).getDialogById(1);
        assertEquals("PLAYER1 Wins!!", "" + ((TextView) d.findViewById(R.id.tvWiner)).getText());
        // A top win rotates the dialog by 180; a bottom win or a tie leaves it at 0.
        assertEquals(180, d.findViewById(R.id.root).getRotation(), 0);
        // The dialog is still up 2.4 s after the round ends and is removed by 2.5 s.
        idle(2400);
        assertTrue(d.isShowing());
        idle(100);
        // Robolectric's removeDialog forgets the dialog without dismissing it.
        assertNull(shadowOf(a).getDialogById(1));
    }

    @Test
    public void bottomWinAndTieDialogs() {
        // Bottom taps twice: with one top tap bottom wins with a trophy, with two it is a tie with
        // empty text and the tie drawable.
        for (int top = 1; top < 3; top++) {
            PlayDualActivity a = start(false);
            a.bottomTapButton.performClick();
            a.bottomTapButton.performClick();
            for (int i = 0; i < top; i++) a.topTapButton.performClick();
            idle(10000);
            Dialog d = shadowOf(a).getDialogById(1);
            assertEquals(top == 1 ? "PLAYER2 Wins!!" : "", "" + ((TextView) d.findViewById(R.id.tvWiner)).getText());
            assertEquals(0, d.findViewById(R.id.root).getRotation(), 0);
            ImageView trophy = d.findViewById(R.id.ivTrophy);
            assertEquals(top == 1 ? R.drawable.trophy : R.drawable.tie, shadowOf(trophy.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eitherWatchRestartsOnlyWhenTimeIsUp() {
        PlayDualActivity a = start(false);
        a.bottomTapButton.performClick();
        // Halfway through the round neither watch icon starts anything.
        idle(5000);
        a.topWatchIcon.performClick();
        a.bottomWatchIcon.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(5000);
        // getNextStartedActivity consumes the intent, so each icon's restart is checked on its
        // own.
        for (View w : new View[] {a.topWatchIcon, a.bottomWatchIcon}) {
            w.performClick();
            assertEquals(PlayDualActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
    }
}
