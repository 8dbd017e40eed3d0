/*
 * Drives a started MusicService from outside, the way the system would: through the foreground
 * notification's pending intents, the media session's callback, headset button events and the
 * broadcasts the service sends. setUp installs a three-song library, builds MainActivity so it
 * starts the service, and builds the service from that intent. It then waits for the queue manager
 * to hold a queue, sets a queue from the loaded tracks at index 1, and waits until playback
 * starts, so each test begins on Bravo. Session state is read by reflection, and waits are polling
 * loops, because playback and notification changes land later than the calls that cause them.
 */
package app.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.fenvaro.musicplayer8.service.MusicService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.db.MusicListLoader;
import app.edit.QueueManager;
import kx.music.equalizer.player.MainActivity;
import playqueue.PlayQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The player's outward controls: notification, media session, media buttons and the broadcasts
 * that follow the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private MusicService service;

    @Before
    public void setUp() throws IOException {
        // The queue manager is a shared instance. Clearing it lets the wait below tell when the
        // new service has set its own queue.
        QueueManager.getInstance().setQueue(null);
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        // Durations are given as 40, 50 and 60, and the tests expect 50000 ms for Bravo and 60000
        // for Charlie, so this helper takes seconds.
        library.addSong("Alpha", "Ann", "One", 40);
        library.addSong("Bravo", "Bob", "One", 50);
        library.addSong("Charlie", "Cid", "Two", 60);
        library.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        service = Robolectric.buildService(MusicService.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 1).get();
        Looping.until(() -> QueueManager.getInstance().getQueue() != null);
        // Index 1 selects Bravo, the second song added, so skipping forward reaches Charlie and
        // skipping back returns to Bravo.
        service.setPlayQueue(new PlayQueue(MusicListLoader.getAllTracks(context), 1), true);
        App.untilPlaying(service, 1);
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private Notification playerNotification() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Polls until notification 1001 both exists and shows Bravo as its title, so a
        // notification posted before the song was set doesn't count.
        Looping.until(() -> shadowOf(manager).getNotification(1001) != null
                && "Bravo".equals(String.valueOf(shadowOf(manager).getNotification(1001).extras
                .getCharSequence(Notification.EXTRA_TITLE))));
        return shadowOf(manager).getNotification(1001);
    }

    /**
     * The service's media session. Robolectric keeps no system session service, so controllers
     * can't read a session; the test takes the session's own state and callback instead.
     */
    private Object sessionImpl() {
        // The lookup follows the service's widgetUpdater field, then its session field, then the
        // compat session's mImpl. Renaming any of these fields breaks the test at run time, not at
        // compile time.
        Object manager = ReflectionHelpers.getField(service, "widgetUpdater");
        MediaSessionCompat session = ReflectionHelpers.getField(manager, "session");
        return ReflectionHelpers.getField(session, "mImpl");
    }

    private MediaMetadataCompat metadata() {
        return ReflectionHelpers.getField(sessionImpl(), "mMetadata");
    }

    private PlaybackStateCompat playbackState() {
        return ReflectionHelpers.getField(sessionImpl(), "mPlaybackState");
    }

    private MediaSessionCompat.Callback callback() {
        return ReflectionHelpers.getField(sessionImpl(), "mCallback");
    }

    private String title() {
        return PlayerController.getCurrentSong().getTitle();
    }

    @Test
    public void thePlayingSongIsInAForegroundNotificationWhoseButtonsReachTheService() throws Exception {
        Notification notification = playerNotification();
        assertEquals("Bob", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The large icon may sit in the extras or on the notification itself, so either is
        // accepted.
        assertTrue(notification.extras.containsKey(Notification.EXTRA_LARGE_ICON) || notification.getLargeIcon() != null);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        List<String> actions = new ArrayList<>();
        // Each action's PendingIntent is unwrapped through its shadow to the saved intent. The
        // list is compared in order, so this test fixes the button order.
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            actions.add(shadowOf(NotificationCompat.getAction(notification, i).actionIntent).getSavedIntent().getAction());
        }
        assertEquals(List.of("kx.music.equalizer.player.ADD_TO_FAVORITE", "kx.music.equalizer.player.PREVIOUS_ACTION",
                "kx.music.equalizer.player.PLAY_ACTION", "kx.music.equalizer.player.NEXT_ACTION",
                "kx.music.equalizer.player.CREATE_LYRICS_WINDOW"), actions);

        // By the order checked above, index 3 is NEXT and index 0 is ADD_TO_FAVORITE.
        NotificationCompat.getAction(notification, 3).actionIntent.send();
        Looping.until(() -> "Charlie".equals(title()) && service.isPlaying());
        NotificationCompat.getAction(notification, 0).actionIntent.send();
        Looping.until(() -> PlayerController.isFavorite(context));

        // Dismissing the notification is expected to stop playback.
        notification.deleteIntent.send();
        Looping.until(() -> !service.isPlaying());
    }

    @Test
    public void theSessionCarriesTheSongAndTakesTransportCommands() {
        // Waits for the metadata to name Bravo before reading its other keys.
        Looping.until(() -> metadata() != null
                && "Bravo".equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertEquals("Bob", metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // 50000 is Bravo's 50 seconds from setUp, expressed in milliseconds.
        assertEquals(50000, metadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState().getState());

        callback().onPause();
        Looping.until(() -> !service.isPlaying() && playbackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        callback().onPlay();
        Looping.until(() -> service.isPlaying() && playbackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // The check uses >= because the position keeps advancing during playback after the seek.
        callback().onSeekTo(20000);
        Looping.until(() -> service.getPosition() >= 20000);
        callback().onSkipToNext();
        Looping.until(() -> "Charlie".equals(title()));
        callback().onSkipToPrevious();
        Looping.until(() -> "Bravo".equals(title()));
        // Favouriting arrives as a custom action with the same action string the notification
        // uses, and no extras.
        callback().onCustomAction("kx.music.equalizer.player.ADD_TO_FAVORITE", null);
        Looping.until(() -> PlayerController.isFavorite(context));
    }

    /**
     * Sends a headset-hook key-down the given number of times, 20 ms apart on the wall clock,
     * idling the looper after each press. A final 1100 ms idle lets the handler settle on the
     * click count.
     */
    private void click(int times) {
        sleep(900); // a new series of clicks: the handler times clicks by the wall clock
        for (int i = 0; i < times; i++) {
            callback().onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
            Looping.idleFor(200);
            sleep(20);
        }
        Looping.idleFor(1100);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrows the interrupt as an AssertionError, so callers need no throws clause and
            // the test fails.
            throw new AssertionError(e);
        }
    }

    @Test
    public void headsetClicksPauseSkipAndGoBack() {
        // Starting from Bravo playing, one click pauses, one resumes, two skip to Charlie and
        // three go back to Bravo.
        click(1);
        Looping.until(() -> !service.isPlaying());
        click(1);
        Looping.until(service::isPlaying);
        click(2);
        Looping.until(() -> "Charlie".equals(title()));
        click(3);
        Looping.until(() -> "Bravo".equals(title()));
    }

    @Test
    public void songAndStateChangesAreAnnounced() {
        playerNotification();
        // Drops the broadcasts sent during startup, so only those caused by the skip are checked.
        shadowOf(context).clearBroadcastIntents();
        PlayerController.skipTrack(true);
        // 60000 ms is Charlie's duration, which shows the skip has landed before the broadcast
        // list is read.
        Looping.until(() -> service.getDuration() == 60000 && service.isPlaying());
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.contains("kx.music.equalizer.player.UPDATE_MUSIC_INFO"));
        assertTrue(sent.contains("kx.music.equalizer.player.UPDATE_PLAY_STATE"));
        assertTrue(sent.contains(widget.WidgetBroadcaster.ACTION_PLAY_STATE));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification title and the session metadata are each expected to follow to Charlie
        // as well.
        Looping.until(() -> "Charlie".equals(String.valueOf(shadowOf(manager).getNotification(1001).extras
                .getCharSequence(Notification.EXTRA_TITLE))));
        Looping.until(() -> "Charlie".equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
    }
}
