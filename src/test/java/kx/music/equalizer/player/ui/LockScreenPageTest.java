/*
 * Tests of LockScreenPageTest's LockScreenActivity opened by a plain intent while the player is
 * already playing the first of two songs. setUp starts playback and waits for it, so each page
 * opens over a playing queue. One test works play, pause, next and previous, waiting on the player
 * after each tap, then sends the exitlockscreen broadcast and expects the page to finish. The
 * other fires the NEXT action of the notification posted under id 1001 and expects the page's
 * title and artist to follow.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.mediasession.PlayerController;
import kx.music.equalizer.player.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The lock screen started by intent over a playing queue: title and artist, the buttons acting on
 * the service, the exit broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        app = new App(library);
        // playAt only starts playback, so setUp waits until the player is both playing and at
        // position 0 before settling.
        PlayerController.playAt(0);
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 0);
        app.settle();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    @Test
    public void showsSongAndControlsTheServiceUntilExit() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(app.activity, LockScreenActivity.class)).setup().get();
        Looping.idleFor(100);
        assertEquals("Alpha", ((TextView) lock.findViewById(R.id.title)).getText().toString());
        assertEquals("Zed", ((TextView) lock.findViewById(R.id.artist)).getText().toString());
        // The time text only has to be non-empty; its value is not asserted.
        assertFalse(((TextView) lock.findViewById(R.id.time)).getText().toString().isEmpty());

        // play_btn toggles: the first tap pauses and the second resumes, and each waits on the
        // player so taps do not overlap.
        lock.findViewById(R.id.play_btn).performClick();
        Looping.until(() -> !PlayerController.isPlaying());
        lock.findViewById(R.id.play_btn).performClick();
        Looping.until(PlayerController::isPlaying);
        // next moves the queue to position 1 (Bravo), and pre brings it back to 0.
        lock.findViewById(R.id.next_btn).performClick();
        Looping.until(() -> PlayerController.getQueuePosition() == 1);
        lock.findViewById(R.id.pre_btn).performClick();
        Looping.until(() -> PlayerController.getQueuePosition() == 0);

        lock.sendBroadcast(new Intent("kx.music.equalizer.player.pro.exitlockscreen"));
        Looping.idleFor(100);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void nextFromTheNotificationShowsTheNewTitle() throws Exception {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(app.activity, LockScreenActivity.class)).setup().get();
        Looping.idleFor(100);
        assertEquals("Alpha", ((TextView) lock.findViewById(R.id.title)).getText().toString());

        NotificationManager manager = app.activity.getSystemService(NotificationManager.class);
        // The notification is posted after playback starts, so the test waits for id 1001 before
        // reading it.
        Looping.until(() -> shadowOf(manager).getNotification(1001) != null);
        Notification notification = shadowOf(manager).getNotification(1001);
        // Every action is checked, and only the one whose saved intent carries NEXT_ACTION is
        // sent.
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
            if ("kx.music.equalizer.player.NEXT_ACTION".equals(shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                action.actionIntent.send();
            }
        }
        // The title and artist change to Bravo and Amy, so the lock screen follows a change made
        // outside it.
        Looping.until(() -> "Bravo".equals(((TextView) lock.findViewById(R.id.title)).getText().toString()));
        assertEquals("Amy", ((TextView) lock.findViewById(R.id.artist)).getText().toString());
    }
}
