/*
 * Checks the lock screen that opens when the screen turns off during playback. setUp plays song 0
 * of two. The first test sends ACTION_SCREEN_OFF with the lock-screen setting off, then on. It
 * builds the started activity and checks the clock, the date, the song and the artwork, the
 * playback buttons, and the swipe-to-close threshold. The second test pauses playback while the
 * screen is paused and expects it to close on resume.
 */
package com.fenvaro.musicplayer8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.mediasession.PlayerController;
import app.musicplayer.support.EffectSettings;
import kx.music.equalizer.player.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The lock screen the player opens when the screen turns off while it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        app = new App(library);
        PlayerController.playAt(0);
        // Both tests need song 0 playing before any lock screen exists.
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 0);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static void touch(LockScreenActivity lock, int action, float x) {
        // Touches go straight to the activity's onTouchEvent; only the x position varies, with y
        // fixed at 100.
        lock.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    @Test
    public void opensOnScreenOffShowsTheSongAndControlsThePlayer() {
        // Drains activities started during setup, so a later read sees only what the screen-off
        // broadcast opens.
        while (shadowOf(app.activity.getApplication()).getNextStartedActivity() != null) {
        }
        // With the lock-screen setting off, nothing opens.
        EffectSettings.getInstance().setLockscreenEnabled(app.activity, false);
        app.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver's work is given time to run before the started queue is checked.
        Looping.idleFor(300);
        assertEquals(null, shadowOf(app.activity.getApplication()).getNextStartedActivity());
        EffectSettings.getInstance().setLockscreenEnabled(app.activity, true);
        app.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Looping.idleFor(300);
        Intent opened = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().get();
        // The clock shows two-digit hours and minutes.
        assertTrue(text(lock, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertFalse(text(lock, R.id.tv_date).isEmpty());
        assertEquals("Alpha", text(lock, R.id.tv_title));
        assertEquals("Zed", text(lock, R.id.tv_artist));
        Looping.until(() -> ((ImageView) lock.findViewById(R.id.iv_bg_cover)).getDrawable() != null);

        lock.findViewById(R.id.iv_next).performClick();
        // The next button moves the service to queue position 1, and the title follows.
        App.untilPlaying(app.service, 1);
        assertEquals("Bravo", text(lock, R.id.tv_title));
        lock.findViewById(R.id.iv_prev).performClick();
        App.untilPlaying(app.service, 0);
        // The play button toggles playback, first pausing and then resuming.
        lock.findViewById(R.id.iv_play).performClick();
        Looping.until(() -> !PlayerController.isPlaying());
        lock.findViewById(R.id.iv_play).performClick();
        Looping.until(PlayerController::isPlaying);

        // A short drag right snaps back; one over a third of the screen closes it.
        int width = lock.getResources().getDisplayMetrics().widthPixels;
        touch(lock, MotionEvent.ACTION_DOWN, 0);
        // A drag to a quarter of the width stays under a third, so the screen snaps back.
        touch(lock, MotionEvent.ACTION_UP, width / 4f);
        assertFalse(lock.isFinishing());
        touch(lock, MotionEvent.ACTION_DOWN, 0);
        // A drag to half the width passes a third and closes the screen.
        touch(lock, MotionEvent.ACTION_UP, width / 2f);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void closesWhenNothingPlays() {
        // Built without the screen-off intent, the screen still opens while something plays.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        assertFalse(controller.get().isFinishing());
        // Playback stops while the screen is paused; on resume it sees nothing playing and
        // finishes.
        controller.pause();
        PlayerController.playOrPause();
        Looping.until(() -> !PlayerController.isPlaying());
        controller.resume();
        assertTrue(controller.get().isFinishing());
    }
}
