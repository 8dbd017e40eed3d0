/*
 * Drives OnePiexlActivity, which takes an intent action, passes it on to MusicService and finishes
 * itself, while the test app plays a queue of three songs from position 0. setUp empties the
 * record of started services, so any started service the tests see afterwards came from the relay.
 * Actions the running service handles are checked through PlayerController, and actions that start
 * the service are checked through the recorded start intent. The second test finishes the app
 * itself, so tearDown finishes it only while the service instance still exists.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.mediasession.PlayerController;
import com.fenvaro.musicplayer8.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The one-pixel relay over the running app playing a queue of three songs: each action reaches the
 * player service and the relay finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Ann", "One", 40);
        library.addSong("Bravo", "Bob", "One", 50);
        library.addSong("Charlie", "Cid", "Two", 60);
        app = new App(library);
        PlayerController.playAt(0);
        // Waits until playback of the first song has really begun, so next and previous both start
        // from Alpha.
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 0);
        app.settle();
        // Each call takes one recorded start off the queue, so the loop ends once the queue is
        // empty.
        while (shadowOf(context).getNextStartedService() != null) {
            // the starts of the app itself
        }
    }

    @After
    public void tearDown() {
        if (MusicService.instance != null) {
            app.finish();
        }
    }

    /**
     * Builds the relay with the given action, or with no action when it is null, lets the app
     * settle so the command takes effect, and requires the relay to be finishing by then.
     */
    private OnePiexlActivity relay(String action) {
        Intent intent = new Intent();
        if (action != null) {
            intent.setAction(action);
        }
        OnePiexlActivity relay = Robolectric.buildActivity(OnePiexlActivity.class, intent).setup().get();
        app.settle();
        assertTrue(relay.isFinishing());
        return relay;
    }

    @Test
    public void eachActionReachesTheRunningServiceAndTheRelayFinishes() {
        // From Alpha, next gives Bravo and previous returns to Alpha; play/pause then pauses the
        // playing song.
        relay("kx.music.equalizer.player.pro.musicservicecommand.next");
        assertEquals("Bravo", PlayerController.getCurrentSong().getTitle());
        relay("kx.music.equalizer.player.pro.musicservicecommand.previous");
        assertEquals("Alpha", PlayerController.getCurrentSong().getTitle());
        relay("kx.music.equalizer.player.pro.musicservicecommand.notification_play_pause");
        assertFalse(PlayerController.isPlaying());

        // Mode and favorite are compared with their values from just before the action, so the
        // check holds whatever they started as.
        int mode = PlayerController.getPlayMode();
        relay("kx.music.equalizer.player.pro.action.CHANGE_MODE");
        assertNotEquals(mode, PlayerController.getPlayMode());

        boolean favorite = PlayerController.isFavorite(context);
        relay("kx.music.equalizer.player.pro.action.ADDTO_FRAVORITE");
        assertNotEquals(favorite, PlayerController.isFavorite(context));

        // The system lists no running service here, so the shortcuts start the service with their
        // flag.
        relay("kx.music.equalizer.player.pro.shuffle_play");
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        assertEquals("kx.music.equalizer.player.pro.shuffle_play", started.getStringExtra("shortcutFlag"));
        relay("kx.music.equalizer.player.pro.continue_last_playlist");
        assertEquals("kx.music.equalizer.player.pro.continue_last_playlist",
                shadowOf(context).getNextStartedService().getStringExtra("shortcutFlag"));
    }

    @Test
    public void withoutTheServiceTheRelayStartsItWithTheCommandAndWithoutAnActionDoesNothing() {
        app.finish();
        // With the app finished the service instance is gone, so there is no running service to
        // hand the command to.
        assertNull(MusicService.instance);
        relay("kx.music.equalizer.player.pro.musicservicecommand.next");
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // The service's start handles the command.
        assertEquals("kx.music.equalizer.player.NEXT_ACTION", started.getAction());

        // An intent without an action must lead to no service start.
        relay(null);
        assertNull(shadowOf(context).getNextStartedService());
    }
}
