/*
 * Robolectric tests of the single-screen round and the settings that shape it. They cover tap
 * counting, the rate on the speedometer and in text, saving a better top rate, refusing an inhuman
 * rate, silence with sound off, round length from TimeSpan on both screens and tick labels from
 * each screen's formatter. One more checks that tap sounds release their file descriptors. The
 * prefs helper returns an uncommitted editor, so each test adds its keys and then commits.
 */
package com.zalvalin.ganesha.tap2win;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import app.play.DualSpeedFormatter;
import app.play.PlaySpeedFormatter;
import app.play.SingleSpeedFormatter;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {
    // Frames wait for the clock (not paused, one animation runs the clock away).
    private static SharedPreferences.Editor prefs() {
        // Paused frames plus a 100 ms media length keep the round's animations and sounds in step
        // with the idle steps.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Clear starts from empty GamePrefs and keeps only a FirebaseId.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GamePrefs", 0).edit().clear().putString("FirebaseId", "ME");
    }

    // Frame-sized steps: one idleFor runs only one frame of an animation.
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void roundCountsTapsFollowsRateAndEndsAtZero() {
        // A stored top rate of 1 is beaten by the round's 5 taps per second, so the new rate is
        // saved.
        prefs().putFloat("MyTopScore", 1).commit();
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            a.tapButton.performClick();
            idle(200);
            // Midway the needle already shows about 5 taps per second.
            if (i == 25) assertEquals(5, a.speedometer.speed, 0.5);
        }
        assertEquals("50", "" + a.scoreText.getText());
        assertFalse(a.tapButton.isEnabled());
        assertEquals("@5.0 tap/s", "" + a.speedText.getText());
        assertEquals("Restart", "" + a.watchText.getText());
        assertTrue(a.winPlayer.isPlaying());
        assertEquals(5, a.prefs.getFloat("MyTopScore", 0), 0.01);
        // After the round ends, the needle animates back to 0 within 1.1 s.
        idle(1100);
        assertEquals(0, a.speedometer.speed, 0);
    }

    @Test
    public void tapSoundsCloseTheirAssetDescriptors() {
        prefs().commit();
        PlayDualActivity d = Robolectric.buildActivity(PlayDualActivity.class).setup().get();
        // Covers the single screen's tap button and both dual buttons.
        View[] taps = {Robolectric.buildActivity(PlayActivity.class).setup().get().tapButton, d.topTapButton, d.bottomTapButton};
        for (View tap : taps) {
            // Counts this process's open descriptors before 40 taps and bounds the growth
            // afterwards.
            int before = new File("/proc/self/fd").list().length;
            for (int i = 0; i < 40; i++) tap.performClick();
            // Robolectric holds one more descriptor per opened asset until a GC; the app's own are closed.
            assertTrue(new File("/proc/self/fd").list().length - before < 60);
        }
    }

    @Test
    public void watchRestartsOnlyWhenTimeIsUp() {
        prefs().putBoolean("SoundPlay", false).commit();
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The first tap starts the round; the watch does nothing at 5 s and restarts the screen at
        // 10 s.
        a.tapButton.performClick();
        idle(5000);
        a.watchIcon.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(5000);
        a.watchIcon.performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tooFastIsNotKeptAndSoundOffIsSilent() {
        prefs().putBoolean("SoundPlay", false).putFloat("MyTopScore", 9).commit();
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // 5000 taps with no time passing give an inhuman rate, which is refused with a toast and
        // never replaces the stored 9.
        for (int i = 0; i < 5000; i++) a.tapButton.performClick();
        idle(10000);
        assertEquals("That's too fast to be human!!", ShadowToast.getTextOfLatestToast());
        assertEquals(9, a.prefs.getFloat("MyTopScore", 0), 0);
        // Sound is off, so nothing plays at the end.
        assertFalse(a.winPlayer.isPlaying());
    }

    @Test
    public void timeSpanSettingSetsRoundLengthOnBothScreens() {
        // TimeSpan 0 to 4 give 10, 20, 30, 45 and 60 seconds; the value 7 and an absent key both
        // give 10.
        int[] secs = {10, 20, 30, 45, 60, 10, 10};
        for (int i = 0; i < 7; i++) {
            SharedPreferences.Editor e = prefs();
            if (i < 6) e.putInt("TimeSpan", i == 5 ? 7 : i);
            e.commit();
            assertEquals(secs[i] + " Sec", "" + Robolectric.buildActivity(PlayActivity.class).setup().get().watchText.getText());
            assertEquals(secs[i] + " Sec", "" + Robolectric.buildActivity(PlayDualActivity.class).setup().get().topWatchText.getText());
        }
    }

    @Test
    public void tickLabelsComeFromTheScreensFormatter() {
        prefs().commit();
        Speedometer s = Robolectric.buildActivity(PlayActivity.class).setup().get().speedometer;
        PlayDualActivity d = Robolectric.buildActivity(PlayDualActivity.class).setup().get();
        assertTrue(s.labelConverter instanceof PlaySpeedFormatter);
        assertTrue(d.topSpeedometer.labelConverter instanceof DualSpeedFormatter);
        assertTrue(d.bottomSpeedometer.labelConverter instanceof SingleSpeedFormatter);
        for (Speedometer.LabelFormatter f : new Speedometer.LabelFormatter[] {s.labelConverter,
                d.topSpeedometer.labelConverter, d.bottomSpeedometer.labelConverter}) {
            // Every formatter rounds 2.5 up to "3" and 2.4 down to "2".
            assertEquals("3", f.format(2.5, 32));
            assertEquals("2", f.format(2.4, 32));
        }
        List<Double> seen = new ArrayList<>();
        Speedometer.LabelFormatter f = s.labelConverter;
        // Wraps the formatter to record each value it is asked to label.
        s.labelConverter = (v, m) -> {
            seen.add(v);
            return f.format(v, m);
        };
        // Without a size the radius is not positive and onDraw returns before any tick.
        s.layout(0, 0, 300, 200);
        s.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // One format call per major tick in a single draw.
        assertEquals(17, seen.size());
    }
}
