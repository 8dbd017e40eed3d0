/*
 * Checks car mode against a running two-song player: the title, the artist, the artwork, the
 * progress bar and each button's effect on PlayerController. The first test plays song 0, opens
 * the activity, and walks through mode, favorite, play, next, previous, queue and back. After each
 * click it waits for the player or the view to change. The second test empties the queue and
 * checks that the screen stays up with blank fields.
 */
package com.fenvaro.musicplayer8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import app.edit.QueueManager;
import app.fragment.PlayQueueFragment;
import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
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
 * Car mode over the running app: what it shows of the song and its buttons acting on the service.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModeActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    private static String text(CarModeActivity car, int id) {
        return ((TextView) car.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayingSongAndItsButtonsActOnTheService() {
        PlayerController.playAt(0);
        // Waits until song 0 is playing, so the screen opens on a known song.
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 0);
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        assertEquals("Alpha", text(car, R.id.car_title));
        assertEquals("Zed", text(car, R.id.car_artist));
        // The artwork loads asynchronously, so the test waits for the background image to appear.
        Looping.until(() -> ((ImageView) car.findViewById(R.id.iv_bg_default)).getDrawable() != null);

        // The progress follows the player once a second.
        ProgressBar progress = car.findViewById(R.id.car_progress);
        // The song added with length 40 gives a max of 40000, i.e. the bar counts milliseconds.
        assertEquals(40000, progress.getMax());
        int before = progress.getProgress();
        // Two seconds of idling let the once-a-second update run and move the bar forward.
        Looping.idleFor(2000);
        assertTrue(progress.getProgress() > before);

        ImageView mode = car.findViewById(R.id.car_mode);
        int modeBefore = PlayerController.getPlayMode();
        mode.performClick();
        Looping.idleFor(100);
        // The mode steps through four values and wraps, e.g. 3 goes to 0.
        assertEquals((modeBefore + 1) % 4, PlayerController.getPlayMode());
        // The icon's drawable level is the current mode number.
        assertEquals(PlayerController.getPlayMode(), mode.getDrawable().getLevel());

        long id = PlayerController.getCurrentSong().getId();
        car.findViewById(R.id.car_favorite).performClick();
        Looping.idleFor(100);
        // Marking the song as a favorite adds it to a playlist, and the button shows as selected.
        assertTrue(MediaStoreHelper.isSongInPlaylist(car, id));
        assertTrue(car.findViewById(R.id.car_favorite).isSelected());

        car.findViewById(R.id.car_play).performClick();
        // The play button toggles: the first click pauses, the next resumes.
        Looping.until(() -> !PlayerController.isPlaying());
        car.findViewById(R.id.car_play).performClick();
        Looping.until(PlayerController::isPlaying);
        Looping.idleFor(100);
        // The button is selected while playing.
        assertTrue(car.findViewById(R.id.car_play).isSelected());
        car.findViewById(R.id.car_next).performClick();
        Looping.until(() -> PlayerController.getQueuePosition() == 1);
        Looping.idleFor(100);
        // Moving to queue position 1 refreshes the title to the second song.
        assertEquals("Bravo", text(car, R.id.car_title));
        car.findViewById(R.id.car_prev).performClick();
        Looping.until(() -> PlayerController.getQueuePosition() == 0);

        car.findViewById(R.id.car_queue).performClick();
        // The fragment is added asynchronously, so pending transactions run before it is looked
        // up.
        car.getSupportFragmentManager().executePendingTransactions();
        assertTrue(car.getSupportFragmentManager().findFragmentByTag("QueueDialogFragment") instanceof PlayQueueFragment);

        car.findViewById(R.id.car_back).performClick();
        // The back button closes the screen.
        assertTrue(car.isFinishing());
    }

    @Test
    public void withNothingPlayingItShowsNoSongAndKeepsRunning() {
        // A null queue leaves no current song.
        QueueManager.getInstance().setQueue(null);
        CarModeActivity car = Robolectric.buildActivity(CarModeActivity.class).setup().get();
        // 1.5 seconds lets the once-a-second update run at least once with no song.
        Looping.idleFor(1500);
        assertEquals("", text(car, R.id.car_title));
        assertEquals(0, ((ProgressBar) car.findViewById(R.id.car_progress)).getProgress());
        assertFalse(car.isFinishing());
    }
}
