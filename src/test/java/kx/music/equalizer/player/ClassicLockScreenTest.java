/*
 * Builds a two-song library in a temporary folder, wraps it in App and starts playback at index 0
 * through PlayerController. It then opens LockScreenActivity with a plain intent. The test reads
 * texts and cover visibility, presses the buttons and waits on PlayerController for each effect,
 * then sends the exit broadcast. setUp waits until the queue really plays position 0, and tearDown
 * finishes the app so the next test starts without it.
 */
package kx.music.equalizer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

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
 * The older lock screen, started by intent over a playing queue: clock, title and artist (in
 * that order), progress and cover; its buttons act on the player service; the exit broadcast
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicLockScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The running app, used by setUp, the test and tearDown.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        // The last argument of addSong is the length in seconds; Alpha's 40 appears as "/0:40" on
        // the lock screen.
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "Two", 50);
        app = new App(library);
        PlayerController.playAt(0);
        // playAt works through the service, so the wait checks both playing and position 0.
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 0);
        app.settle();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSongAndCoverAndControlsTheServiceUntilExit() {
        // Alpha has a cover picked from the gallery; Bravo has none.
        Uri cover = Uri.parse("content://media/external/images/media/1");
        // Serves the cover uri from a real PNG so the lock screen can decode it. The relative path
        // is resolved against the working directory.
        shadowOf(app.activity.getContentResolver()).registerInputStreamSupplier(cover, () -> {
            try {
                return new FileInputStream(new File("src/main/res/drawable/lock_screen_bg.png"));
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Attaches the cover to the current song, which is Alpha at position 0.
        MediaUtils.setCover(app.activity, cover.toString(), PlayerController.getCurrentSong().getId());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(app.activity, LockScreenActivity.class)).setup().get();
        // Over a second of looper time lets the lock screen fill its clock, texts and progress.
        Looping.idleFor(1100);
        assertEquals("Alpha", text(lock, R.id.title));
        assertEquals("Zed", text(lock, R.id.artist));
        assertFalse(text(lock, R.id.time).isEmpty());
        assertFalse(text(lock, R.id.day).isEmpty());
        // The message argument shows the actual progress text if the check fails.
        assertTrue(text(lock, R.id.songtime), text(lock, R.id.songtime).endsWith("/0:40"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.album_img).getVisibility());

        // The play button toggles: the first press pauses and the second resumes.
        lock.findViewById(R.id.play_btn).performClick();
        Looping.until(() -> !PlayerController.isPlaying());
        lock.findViewById(R.id.play_btn).performClick();
        Looping.until(PlayerController::isPlaying);
        // Next moves to Bravo; with no cover stored for it, the album image is GONE.
        lock.findViewById(R.id.next_btn).performClick();
        Looping.until(() -> PlayerController.getQueuePosition() == 1);
        Looping.idleFor(1100);
        assertEquals("Bravo", text(lock, R.id.title));
        assertEquals("Amy", text(lock, R.id.artist));
        assertEquals(View.GONE, lock.findViewById(R.id.album_img).getVisibility());
        lock.findViewById(R.id.pre_btn).performClick();
        Looping.until(() -> PlayerController.getQueuePosition() == 0);

        // The lock screen listens for this action and finishes when it arrives.
        lock.sendBroadcast(new Intent("kx.music.equalizer.player.pro.exitlockscreen"));
        Looping.idleFor(100);
        assertTrue(lock.isFinishing());
    }
}
