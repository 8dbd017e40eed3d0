/*
 * Runs the player service as the main screen starts it, over a temporary library of three songs of
 * 40, 50 and 60 seconds. The tests cover loading, playback, commands, completion, audio focus,
 * storage and the shake sensor. start installs the library, takes the service intent from a built
 * main activity and waits for a current entry. play then loads a fresh queue and waits in
 * untilPlaying, which checks title, duration and load serial together. Queue, controller and
 * settings are held in static state, so setUp clears the queue and tearDown destroys the service.
 */
package com.fenvaro.musicplayer8.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.db.MusicListLoader;
import app.edit.QueueManager;
import app.mediasession.PlayerController;
import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.PlayerSettings;
import app.musicplayer.support.RingtoneHelper;
import app.musicplayer.support.SharedPrefs;
import app.recent.RecentlyPlayStore;
import app.songdetail.SongDetailDbHelper;
import app.store.MediaListLoader;
import kx.music.equalizer.player.MainActivity;
import model.Song;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import testing.Looping;
import testing.TestLibrary;

/**
 * The player service as the main screen starts it, over a library of three songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private TestLibrary library;
    private File broken;

    @Before
    public void setUp() throws IOException {
        // QueueManager keeps its queue across tests, so it is emptied before each library is
        // built.
        QueueManager.getInstance().setQueue(null);
        library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Ann", "One", 40);
        library.addSong("Bravo", "Bob", "One", 50);
        library.addSong("Charlie", "Cid", "Two", 60);
    }

    @After
    public void tearDown() {
        // Destroys whichever service the test left running, so its playback does not carry into
        // the next test.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().onDestroy();
        }
    }

    private MusicService start() {
        // The library is installed before the activity is built so the service finds the songs
        // when it loads.
        library.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Uses the service intent the main screen sent, so the service starts as it would in the
        // app.
        Intent intent = shadowOf(main).getNextStartedService();
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, intent);
        MusicService service = controller.create().startCommand(0, 1).get();
        // Returns only once the service has a current entry, which every test here reads through
        // the controller.
        Looping.until(() -> service.currentEntry != null);
        return service;
    }

    private List<Song> allSongs() {
        return MusicListLoader.getAllTracks(context);
    }

    private void play(MusicService service, int index) {
        // Pauses first so the previous song is not still playing while the new queue loads.
        service.pausePlayback();
        service.setPlayQueue(new PlayQueue(allSongs(), index), true);
        // The load runs 150 ms later; until it takes its serial, the start's restore may still
        // prepare and start the same song.
        Looping.idleFor(200);
        // A title match alone could pass on the restored song; untilPlaying also checks the load
        // serial.
        untilPlaying(service, allSongs().get(index).getTitle());
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private String currentTitle() {
        return PlayerController.getCurrentSong().getTitle();
    }

    /**
     * Waits until the named song is prepared by the latest load and playing (the three songs
     * differ in length).
     */
    private void untilPlaying(MusicService service, String title) {
        // Lengths in milliseconds of the 40, 50 and 60 second songs; any title other than Alpha or
        // Bravo is taken as Charlie's 60000.
        long length = "Alpha".equals(title) ? 40000 : "Bravo".equals(title) ? 50000 : 60000;
        // Equal serials mean the playing load is the latest one requested, so an older load of the
        // same title does not count.
        Looping.until(() -> title.equals(currentTitle()) && service.getDuration() == length
                && service.playingSerial == service.requestSerial && service.isPlaying());
    }

    @Test
    public void startLoadsAllTracksWithoutPlaying() {
        MusicService service = start();
        // With no history or saved queue the service queues all three tracks and cues the first.
        assertEquals(3, QueueManager.getInstance().getSongList().size());
        assertEquals("Alpha", currentTitle());
        // Half a second passes without playback starting on its own.
        Looping.idleFor(500);
        assertFalse(service.isPlaying());
    }

    @Test
    public void startPrefersRecentlyPlayedThenTheSavedQueueAtItsPosition() {
        library.install();
        // A recently played song comes first: the queue becomes that one song.
        new RecentlyPlayStore(context).addRecentlyPlayed(allSongs().get(2).getId());
        start();
        assertEquals(1, QueueManager.getInstance().getSongList().size());
        assertEquals("Charlie", currentTitle());

        // Second run: the old service is destroyed, and a saved queue at Bravo with 12000 ms of
        // progress is left for the next start.
        MusicService.getInstance().onDestroy();
        QueueManager.getInstance().setQueue(new PlayQueue(allSongs(), 1));
        SharedPrefs.setPlayProgress(context, 12000);
        MusicService service = start();
        assertEquals("Bravo", currentTitle());
        // The saved position shows only after the song is prepared, so it is read once it turns
        // positive.
        Looping.until(() -> service.getPosition() > 0);
        assertEquals(12000, service.getPosition());
    }

    @Test
    public void anEmptyLibraryLeavesTheQueueEmpty() throws IOException {
        // A folder with no songs replaces the three-song library.
        library = new TestLibrary(temp.newFolder("empty"));
        library.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is only created here and is sent no start command.
        MusicService service = Robolectric.buildService(MusicService.class, shadowOf(main).getNextStartedService())
                .create().get();
        Looping.idleFor(1000);
        // After a second of loading no queue exists at all, not even an empty one.
        assertNull(QueueManager.getInstance().getQueue());
        // Reloading with nothing to play reports it with the no-song toast.
        service.reloadPlaylist();
        Looping.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(kx.music.equalizer.player.pro.R.string.no_song_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingAQueueAnnouncesTheSongAndItsState() {
        MusicService service = start();
        play(service, 1);
        assertEquals("Bravo", currentTitle());
        assertEquals(50000, service.getDuration());
        // The song change and the play state are both sent as broadcasts, which
        // getBroadcastIntents records.
        assertTrue(broadcast("kx.music.equalizer.player.UPDATE_MUSIC_INFO"));
        assertTrue(broadcast("kx.music.equalizer.player.UPDATE_PLAY_STATE"));
        // Three seconds of idling move the shadow player's position on by at least as much.
        Looping.idleFor(3000);
        assertTrue(service.getPosition() >= 3000);
    }

    @Test
    public void commandsByBroadcastAndByIntent() {
        MusicService service = start();
        play(service, 0);
        // PLAY_ACTION toggles: the broadcast pauses the playing song and the start command resumes
        // it.
        context.sendBroadcast(new Intent("kx.music.equalizer.player.PLAY_ACTION"));
        Looping.until(() -> !service.isPlaying());
        service.onStartCommand(new Intent("kx.music.equalizer.player.PLAY_ACTION"), 0, 2);
        Looping.until(service::isPlaying);

        // NEXT and PREVIOUS move one step in the queue, from Alpha to Bravo and back.
        context.sendBroadcast(new Intent("kx.music.equalizer.player.NEXT_ACTION"));
        untilPlaying(service, "Bravo");
        service.onStartCommand(new Intent("kx.music.equalizer.player.PREVIOUS_ACTION"), 0, 3);
        untilPlaying(service, "Alpha");

        context.sendBroadcast(new Intent("kx.music.equalizer.player.STOP_ACTION"));
        Looping.until(() -> !service.isPlaying());

        // CHANGE_PLAY_MODE steps through four modes and wraps, so mode 3 becomes 0.
        int mode = PlayerSettings.getInstance().playMode;
        context.sendBroadcast(new Intent("kx.music.equalizer.player.CHANGE_PLAY_MODE"));
        Looping.until(() -> broadcast("kx.music.equalizer.player.UPDATE_PLAY_MODE"));
        assertEquals((mode + 1) % 4, PlayerSettings.getInstance().playMode);

        long id = PlayerController.getCurrentSong().getId();
        // Adding to favourites by broadcast marks the current song, shows the toast and updates a
        // playlist; the song is expected first among the items loaded for id 1.
        context.sendBroadcast(new Intent("kx.music.equalizer.player.ADD_TO_FAVORITE"));
        Looping.until(() -> broadcast("kx.music.equalizer.player.UPDATE_PLAYLIST"));
        assertTrue(PlayerController.isFavorite(context));
        assertEquals(context.getString(kx.music.equalizer.player.pro.R.string.add_to_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(id, MediaListLoader.loadItemsForId(context, 1).get(0).getId());

        // EXIT_ACTION tells the main screen to exit and has the service stop itself.
        context.sendBroadcast(new Intent("kx.music.equalizer.player.EXIT_ACTION"));
        Looping.until(() -> broadcast("kx.music.equalizer.player.action.MAIN_EXIT_ACTION"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void finishSong(MusicService service) {
        // Idles past the end of the song: at 60000 ms long and 59000 ms in, it idles 1100 ms.
        Looping.idleFor(service.getDuration() - service.getPosition() + 100);
    }

    @Test
    public void completionFollowsThePlayMode() {
        MusicService service = start();
        // Mode 0 stops after the last song, so Charlie stays current and paused.
        PlayerSettings.getInstance().playMode = 0;
        play(service, 2);
        finishSong(service);
        Looping.until(() -> !service.isPlaying());
        assertEquals("Charlie", currentTitle());

        // Mode 1 goes on from the last song to the first.
        PlayerSettings.getInstance().playMode = 1;
        play(service, 2);
        finishSong(service);
        untilPlaying(service, "Alpha");

        // Mode 2 plays the same song again.
        PlayerSettings.getInstance().playMode = 2;
        play(service, 1);
        finishSong(service);
        untilPlaying(service, "Bravo");

        // Mode 3 moves on to a song other than Bravo; which one is not fixed, so only the change
        // is checked.
        PlayerSettings.getInstance().playMode = 3;
        play(service, 1);
        finishSong(service);
        Looping.until(() -> !"Bravo".equals(currentTitle()) && service.isPlaying());
    }

    @Test
    public void audioFocusAndVolume() {
        MusicService service = start();
        play(service, 0);
        // The listener the service gave with its last focus request, called directly in place of
        // the system.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) context.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // Another player takes focus for good: the song stays paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Looping.until(() -> !service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Looping.idleFor(200);
        assertFalse(service.isPlaying());
        play(service, 0);
        // A call takes focus for a while: the song pauses and plays again when it ends.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Looping.until(() -> !service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Looping.until(service::isPlaying);

        // A change of music-stream volume is passed on as the app's own VOLUME_CHANGED broadcast.
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        Looping.until(() -> broadcast("kx.music.equalizer.player.VOLUME_CHANGED"));
    }

    @Test
    public void aFileThatFailsToPrepareDoesNotPlay() {
        MusicService service = start();
        Song song = allSongs().get(0);
        // Makes the shadow media player throw when Alpha's file is set as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, android.net.Uri.parse(song.getUri())), new IOException("broken"));
        service.setPlayQueue(new PlayQueue(allSongs(), 0), true);
        Looping.idleFor(200);
        // Waits until the latest load has been handled and no prepare is under way, then idles a
        // second more to catch any late start.
        Looping.until(() -> service.playingSerial == service.requestSerial && !service.preparing);
        Looping.idleFor(1000);
        assertFalse(service.isPlaying());
        // Nothing was prepared, so the duration stays 0.
        assertEquals(0, service.getDuration());
    }

    @Test
    public void historyFavouritesPlaylistsDetailsAndProgressAreStored() {
        MusicService service = start();
        play(service, 2);
        // Charlie enters the recently played history during playback; the test waits until it is
        // the newest entry.
        Looping.idleFor(2000);
        long playedId = allSongs().get(2).getId();
        Looping.until(() -> MediaListLoader.recentlyPlayedItems(context).get(0).getId() == playedId);

        // toggleFavorite flips the current song's favourite mark on each call.
        service.toggleFavorite();
        assertTrue(PlayerController.isFavorite(context));
        service.toggleFavorite();
        assertFalse(PlayerController.isFavorite(context));

        // Looks up the playlist by name, adds the played song and reads it back from the stored
        // playlist.
        long playlist = app.db.PlaylistUtils.getPlaylistIdByName(context, "Road");
        app.db.PlaylistUtils.addToPlaylist(context, new long[]{playedId}, playlist);
        assertEquals(playedId, MediaListLoader.loadItemsForId(context, playlist).get(0).getId());

        // A second helper over the same database file reads the detail back, so the value was
        // stored and not only held in the first object.
        SongDetailDbHelper details = new SongDetailDbHelper(context, "songDetail.db");
        details.insertSongDetail("7", "{\"title\":\"x\"}");
        assertEquals("{\"title\":\"x\"}", new SongDetailDbHelper(context, "songDetail.db").getSongDetail("7"));

        // Destroying the service saves the current position as play progress.
        long position = service.getPosition();
        service.onDestroy();
        assertEquals(position, SharedPrefs.getPlayProgress(context));
    }

    @Test
    public void shakeSkipsAndASongBecomesTheRingtone() {
        // The shake setting and the accelerometer are set up before the service is started.
        SharedPrefs.put(context, "enable_shake", true);
        EffectSettings.getInstance().load(context);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        MusicService service = start();
        play(service, 0);
        Looping.idleFor(1500);
        // A strong push along one axis counts as a shake and skips from Alpha to Bravo.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 0f}).build());
        Looping.until(() -> "Bravo".equals(currentTitle()));

        // Writing the ringtone needs WRITE_SETTINGS, granted here; the expected value is the
        // song's media store content URI.
        shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RingtoneHelper.setRingtone(main, allSongs().get(1).getId());
        assertEquals(android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                allSongs().get(1).getId()), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }
}
