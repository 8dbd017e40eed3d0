/*
 * Runs the music player: it owns the AudioPlayer, the queue being loaded, audio focus, the
 * notification and media session, and a receiver for control broadcasts. Loading goes from
 * setPlayQueue to PlayCurrentTask 150 ms later, which prepares the player on a single-thread
 * executor; onPrepared then applies the equalizer and resumes playback if autoPlay was asked.
 * requestSerial and playingSerial tie player callbacks to the load that started them, so callbacks
 * of superseded loads are ignored. onCreate creates the player before restoring the queue and
 * before the media session reads its audio session id.
 */
package com.fenvaro.musicplayer8.service;

import artwork.ArtUrlBuilder;
import app.music.artwork.MediaStoreHelper;
import audio.AudioRouteMonitor;
import ui.base.BaseApplication;
import app.db.MusicListLoader;
import app.db.PlaylistUtils;
import helper.LocalLyricLoader;
import app.edit.NetMusicCache;
import app.edit.QueueManager;
import app.edit.VolumeOverlay;
import info.MusicInfoProvider;
import app.lyric.LyricApi;
import app.lyric2.SourceType;
import app.mediasession.MediaNotificationBuilder;
import app.mediasession.MediaSessionManager;
import app.mediasession.PlayerController;
import model.MusicKind;
import model.Song;
import notify.PlayerNotifier;
import overlay.OverlayPermissionCallback;
import overlay.OverlayPermissionHelper;
import permission.OverlayPermission;
import player.AudioPlayer;
import player.PlayerManager;
import playqueue.PlayQueue;
import remote.RemoteSessionManager;
import session.MediaSessionCallback;
import settings.AudioSettings;
import playback.PlayStateHolder;
import app.store.MediaListLoader;
import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.ImageLoader;
import app.musicplayer.support.PermissionHelper;
import app.musicplayer.support.PlayerSettings;
import app.musicplayer.support.SharedPrefs;
import app.musicplayer.support.ShakeDetector;
import app.musicplayer.support.VolumeFader;
import tick.PlaybackTicker;
import utils.ToastHelper;
import lib.core.equalizer.util.VolumeBoostUtils;
import equalizer.EqSettings;
import widget.WidgetBroadcaster;

import com.fenvaro.musicbase.activity.SuspensionPermissionActivity;
import com.fenvaro.musicplayer8.R;
import com.fenvaro.musicplayer8.activity.LockScreenActivity;
import kx.music.equalizer.player.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicService extends BaseApplication implements OverlayPermissionCallback, MusicInfoProvider {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static MusicService instance;
    private MediaNotificationBuilder notification;
    /**
     * Registered with PlaybackTicker in onCreate and removed in onDestroy.
     */
    private final PlaybackTicker.Listener playerNotifier = new PlayerNotifier();
    private MediaSessionManager widgetUpdater;
    /**
     * Serial of the load whose prepare last started; it is written on the executor thread, hence
     * volatile, and compared with requestSerial in onPrepared and onError.
     */
    volatile int playingSerial;
    /**
     * Serial of the newest load, incremented by each PlayCurrentTask run; a load whose serial no
     * longer matches gives up.
     */
    int requestSerial;
    /**
     * True after one retry of a failing online song; cleared by a new queue, a successful prepare
     * or the second failure.
     */
    private boolean retrying;
    /**
     * Last loading state broadcast; setLoadingState sends only changes.
     */
    private volatile boolean loading;
    /**
     * Id of the song whose artwork fetch CoverTarget last started.
     */
    long lastCoverId;
    /**
     * True while player.prepare runs on the executor; meanwhile the getters report 0 or not
     * playing.
     */
    volatile boolean preparing;
    private AudioManager audioManager;
    /**
     * The autoPlay flag of the last setPlayQueue; onPrepared resumes playback only when it is
     * true.
     */
    private boolean resumeAfterFocus = false;
    AudioPlayer player;
    /**
     * Queue handed to setPlayQueue; PlayCurrentTask reinstalls it in QueueManager before loading,
     * and restoreQueue does nothing once it is set.
     */
    PlayQueue currentEntry;
    /**
     * One thread, so prepares and their cache lookups run one at a time in submission order; shut
     * down in onDestroy.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Loads a list to play off the main thread and installs it as a queue starting at index 0. It
     * holds the service weakly, so it does nothing once the service has been collected.
     */
    private static class PlaylistLoader extends AsyncTask<Void, Void, List> {
        private WeakReference serviceRef;
        private boolean autoPlay;
        private boolean useDefaultPlaylist;

        public PlaylistLoader(MusicService service, boolean autoPlay, boolean useDefaultPlaylist) {
            this.serviceRef = new WeakReference<MusicService>(service);
            this.autoPlay = autoPlay;
            this.useDefaultPlaylist = useDefaultPlaylist;
        }

        @Override
        protected List doInBackground(Void... params) {
            MusicService service = (MusicService) serviceRef.get();
            if (service == null) {
                return null;
            }
            // The default playlist is all tracks; otherwise recently played items, falling back to
            // all tracks when that list is null or empty.
            if (useDefaultPlaylist) {
                return MusicListLoader.getAllTracks(service);
            } else {
                List list = MediaListLoader.recentlyPlayedItems(service);
                if (list == null || list.isEmpty()) {
                    list = MusicListLoader.getAllTracks(service);
                }
                return list;
            }
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            MusicService service = (MusicService) serviceRef.get();
            if (service == null) {
                return;
            }
            // With nothing to play, only an autoPlay request shows a toast; a silent restore stays
            // quiet.
            if (list == null || list.size() <= 0) {
                if (autoPlay) {
                    ToastHelper.show(service, R.string.no_song_found);
                }
                return;
            }
            PlayQueue mediaQueue = new PlayQueue(list, 0);
            service.setPlayQueue(mediaQueue, autoPlay);
        }
    }

    /**
     * Registered at the end of onCreate, unregistered and cleared in onDestroy.
     */
    private ServiceWidgetPlayer widgetPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxx", "service onCreate: ");
        instance = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        widgetUpdater = new MediaSessionManager(this);
        notification = new MediaNotificationBuilder(this);

        // The player must exist before restoreQueue, whose delayed load returns early on a null
        // player, and before initMediaSession reads the player's audio session id.
        initPlayer();
        // Restores without autoPlay, so the queue is prepared but does not start playing.
        restoreQueue(false);
        registerActionReceiver();
        initForeground(true, false);
        registerMediaButtons();
        // Without storage permission the notification is cancelled right after foreground setup.
        if (!PermissionHelper.hasStoragePermission(this)) {
            notification.cancel();
        }

        initHeadsetCallbacks();
        initMediaSession();

        checkOverlayPermission();
        showLyricsIfEnabled();

        PlaybackTicker.addListener(playerNotifier);

        // 歌词播放服务初始化
        LyricApi.bindLyricService(this);
        registerLyricListener();
        // 桌面小组件
        widgetPlayer = ServiceWidgetPlayer.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("xxx", "service onDestroy: ");
        instance = null;
        PlaybackTicker.removeListener(playerNotifier);
        if (widgetPlayer != null) {
            widgetPlayer.unregister();
            widgetPlayer = null;
        }

        if (notification != null) {
            notification.cancel();
            notification = null;
        }

        if (widgetUpdater != null) {
            widgetUpdater.releaseSession();
        }

        // Progress is saved before release, since getPosition reads the player and would report 0
        // once it is gone.
        if (player != null) {
            SharedPrefs.setPlayProgress(this, getPosition());
            player.release();
            player = null;
        }

        // shutdownNow drops queued loads and attempts to interrupt a running one.
        executor.shutdownNow();
        abandonAudioFocus();

        // Unregistering can throw, for example when the receiver was never registered; the error
        // is only printed so the remaining releases still run.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RemoteSessionManager.release();
        VolumeFader.getInstance().release();
        AudioRouteMonitor.release(this);
        ShakeDetector.getInstance().stop();
        releaseOverlayHelper();
        hideLyricsWindow();

        LyricApi.releaseLyricCache();
    }

    // ---------- Playback Controls ----------

    public void restoreQueue(boolean autoPlay) {
        // A queue already set by setPlayQueue is kept; restoring only fills an empty service.
        if (currentEntry != null) {
            return;
        }
        // A queue held by QueueManager resumes at the saved progress; otherwise PlaylistLoader
        // builds one from recent or all tracks.
        if (QueueManager.getInstance().getQueue() != null) {
            PlayerManager.getInstance().setStartPosition((int) SharedPrefs.getPlayProgress(this));
            setPlayQueue(QueueManager.getInstance().getQueue(), autoPlay);
        } else {
            new PlaylistLoader(this, autoPlay, false).execute();
        }
    }

    public void setPlayQueue(PlayQueue entry, boolean autoPlay) {
        currentEntry = entry;
        resumeAfterFocus = autoPlay;
        // A new queue starts with no retry pending.
        retrying = false;
        // A null entry still schedules the load, which stops playback if QueueManager then has no
        // current song.
        if (entry != null) {
            QueueManager.getInstance().setQueue(entry);
            saveCover(entry.getCurrentSong());
            sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_MUSIC_INFO"));
            // The classic pages hear of the new song and queue under these actions.
            sendBroadcast(new Intent("kx.music.equalizer.player.pro.metachanged"));
            sendBroadcast(new Intent("kx.music.equalizer.player.pro.queuechanged"));
        }
        // PlayCurrentTask runs 150 ms later; apart from onError's immediate retry, this is the
        // only path in this class that starts a load.
        runDelayed(loadTask, 150L);
    }

    /**
     * One shared task instance, so every scheduled load and the error retry run the same
     * PlayCurrentTask.
     */
    private Runnable loadTask = new PlayCurrentTask(this);

    /**
     * Online songs go to LocalLyricLoader and other songs to LyricApi.downloadLyric with the
     * caller's isCheckStatus; with no current song the lyric cache is released.
     */
    final void bindLyric(final boolean isCheckStatus) {
        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            if (MusicKind.isOnline(song)) {
                LocalLyricLoader.load(this, song);
            } else {
                LyricApi.downloadLyric(this, song.getId(), song.getTitle(), song.getArtist(),
                        isCheckStatus, false, event -> null, 0L);
            }
        } else {
            LyricApi.releaseLyricCache();
        }
    }

    /**
     * Songs that are not online load their cover from the MediaStoreHelper URI into a CoverTarget,
     * which turns to ArtworkFetcher on failure; online songs save their own cover URL. A null song
     * does nothing.
     */
    final void loadCover(Song song) {
        if (song != null) {
            if (!MusicKind.isOnline(song)) {
                String gluedUri = MediaStoreHelper.getCoverUri(this, song.getId(), song.getAlbumId(), 0);
                com.bumptech.glide.Glide.with(this)
                        .asBitmap()
                        .load(gluedUri)
                        .placeholder(R.drawable.default_album_art_music_player_2)
                        .error(R.drawable.default_album_art_music_player_2)
                        .into(new CoverTarget(this, song));
            } else {
                saveCover(song);
            }
        }
    }

    /**
     * Broadcasts only on a change: calling with true twice in a row sends one
     * UPDATE_LOADING_STATE.
     */
    final void setLoadingState(boolean loadingState) {
        if (loading == loadingState) {
            return;
        }
        loading = loadingState;
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LOADING_STATE").putExtra("loading_state", loadingState));
    }

    /**
     * Pushes title, artist, artwork URI and duration to the media session; onPrepared calls it
     * after prepare, when getDuration no longer reports 0.
     */
    private void updateMediaMetadata() {
        Song song = PlayerController.getCurrentSong();
        if (song != null && widgetUpdater != null) {
            String artworkUri = ArtUrlBuilder.build(this, song.getId(), song.getAlbumId());
            widgetUpdater.updateNowPlaying(song.getTitle(), song.getArtist(),
                    artworkUri, getDuration());
        }
    }

    /**
     * Only online songs with a non-empty cover URL are stored, followed by an UPDATE_COVER
     * broadcast that this service's receiver turns into a notification, metadata and ticker
     * refresh.
     */
    private void saveCover(Song song) {
        if (song != null && MusicKind.isOnline(song)) {
            String oldCover = song.getCoverUrl();
            if (!TextUtils.isEmpty(oldCover)) {
                MediaStoreHelper.saveCoverUrl(this, song.getId(), 0, oldCover);
                MediaStoreHelper.saveCoverUrl(this, song.getId(), 0, oldCover);
                sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_COVER").setPackage(getPackageName()));
            }
        }
    }

    // 更新小组件
    final void updateWidget() {
        // Reads the song from QueueManager; with none, the holder is cleared to not playing.
        Song song = QueueManager.getInstance().getCurrentSong();
        if (song != null) {
            PlayStateHolder.update(song, isPlaying());
        } else {
            PlayStateHolder.update(null, false);
        }
    }

    /**
     * Refreshes the ticker now and, while playing, starts positionTask, which repeats every second
     * until playback stops.
     */
    private void refreshPlayerState() {
        post(refreshTask);
        if (isPlaying()) {
            runDelayed(positionTask, 1000);
        }
    }

    /**
     * Redraws the notification with the current play state; posted by scheduleProgressUpdate.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (notification != null) {
                notification.refresh(isPlaying());
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            PlaybackTicker.refresh(MusicService.this);
        }
    };

    /**
     * Reschedules itself only while playing, so a pause ends the one-second progress loop.
     */
    private Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            PlaybackTicker.updateProgress(MusicService.this);
            if (isPlaying()) {
                runDelayed(positionTask, 1000);
            }
        }
    };

    /**
     * Dispatches the control and refresh actions registered in registerActionReceiver; most
     * refresh actions redraw the notification, push metadata or playback state to the session and
     * refresh the ticker.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.PLAY_ACTION".equals(action)) {
                PlayerController.togglePlay();
            } else if ("kx.music.equalizer.player.PREVIOUS_ACTION".equals(action)) {
                PlayerController.skipTrack(false);
            } else if ("kx.music.equalizer.player.NEXT_ACTION".equals(action)) {
                PlayerController.skipTrack(true);
            } else if ("kx.music.equalizer.player.STOP_ACTION".equals(action)) {
                stopPlayback();
            } else if ("kx.music.equalizer.player.EXIT_ACTION".equals(action)) {
                // Stops the service, then broadcasts MAIN_EXIT_ACTION for the rest of the app.
                stopSelf();
                sendBroadcast(new Intent("kx.music.equalizer.player.action.MAIN_EXIT_ACTION"));
            } else if ("kx.music.equalizer.player.ADD_TO_FAVORITE".equals(action)) {
                toggleFavorite();
            } else if ("kx.music.equalizer.player.CREATE_LYRICS_WINDOW".equals(action)) {
                toggleLyrics();
            } else if ("kx.music.equalizer.player.CHANGE_PLAY_MODE".equals(action)) {
                togglePlayMode();
            } else if ("kx.music.equalizer.player.UPDATE_COVER".equals(action)) {
                scheduleProgressUpdate();
                updateMediaMetadata();
                refreshPlayerState();
            } else if ("kx.music.equalizer.player.CHANGE_MUSIC_INFO".equals(action)) {
                scheduleProgressUpdate();
                updateMediaMetadata();
                refreshPlayerState();
                // A changed song also needs its lyrics bound, unlike a changed cover.
                bindLyric(true);
            } else if ("kx.music.equalizer.player.BIND_LYRIC".equals(action)) {
                bindLyric(true);
            } else if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) {
                scheduleProgressUpdate();
                updatePlaybackState();
                refreshPlayerState();
            } else if ("kx.music.equalizer.player.UPDATE_LYRIC_STATE".equals(action)) {
                scheduleProgressUpdate();
                updatePlaybackState();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The lock screen page opens only while playing with the lock screen option on,
                // 200 ms after the screen goes off.
                if (!isPlaying() || !EffectSettings.getInstance().isLockscreenEnabled()) {
                    return;
                }
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerController.openActivity(MusicService.this, LockScreenActivity.class);
                    }
                }, 200);
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Only changes of the music stream count; a missing stream extra reads as -1 and
                // is ignored.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                    updateVolume(false);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                updateVolume(false);
            }
        }
    };

    private void registerActionReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.PLAY_ACTION");
        filter.addAction("kx.music.equalizer.player.PREVIOUS_ACTION");
        filter.addAction("kx.music.equalizer.player.NEXT_ACTION");
        filter.addAction("kx.music.equalizer.player.STOP_ACTION");
        filter.addAction("kx.music.equalizer.player.EXIT_ACTION");
        filter.addAction("kx.music.equalizer.player.ADD_TO_FAVORITE");
        filter.addAction("kx.music.equalizer.player.CREATE_LYRICS_WINDOW");
        filter.addAction("kx.music.equalizer.player.CHANGE_PLAY_MODE");
        filter.addAction("kx.music.equalizer.player.UPDATE_COVER");
        filter.addAction("kx.music.equalizer.player.CHANGE_MUSIC_INFO");
        filter.addAction("kx.music.equalizer.player.BIND_LYRIC");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        filter.addAction("kx.music.equalizer.player.UPDATE_LYRIC_STATE");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        // From API 33 the receiver is registered as not exported, so other apps can't deliver
        // these actions, while system broadcasts such as screen off still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handles the actions that arrive as start intents, a subset of the receiver's.
        // START_STICKY lets the system recreate the service with a null intent, which this check
        // covers.
        if (intent != null) {
            final String action = intent.getAction();
            Log.d("xxx", "onStartCommand: " + action);
            if ("kx.music.equalizer.player.PLAY_ACTION".equals(action)) {
                PlayerController.togglePlay();
            } else if ("kx.music.equalizer.player.PREVIOUS_ACTION".equals(action)) {
                PlayerController.skipTrack(false);
            } else if ("kx.music.equalizer.player.NEXT_ACTION".equals(action)) {
                PlayerController.skipTrack(true);
            } else if ("kx.music.equalizer.player.CHANGE_PLAY_MODE".equals(action)) {
                togglePlayMode();
            } else if ("kx.music.equalizer.player.ADD_TO_FAVORITE".equals(action)) {
                toggleFavorite();
            }
        }
        return START_STICKY;
    }

    /**
     * Clears the loading flag, stops the player and removes the notification; the queue stays set.
     */
    public void stopPlayback() {
        setLoadingState(false);
        if (player != null) {
            player.stop();
        }
        if (notification != null) {
            notification.cancel();
        }
    }

    public void checkOverlayPermission() {
        // Only when the floating setting is on: with overlay permission granted the helper is
        // asked; without it, SuspensionPermissionActivity opens with permission type 100.
        if (PlayerSettings.getInstance().openFloating) {
            OverlayPermission overlayPermission = OverlayPermission.getInstance();
            if (overlayPermission.isGranted(this)) {
                requestOverlayPermission();
            } else {
                startPermissionActivity(100);
            }
        }
    }

    private void requestOverlayPermission() {
        OverlayPermissionHelper.request(this, this);
    }

    @Override
    public void onOverlayPermissionDenied() {
        // Turns the floating setting off so later checks skip it, then broadcasts REMOVE_SLIDE.
        PlayerSettings.getInstance().setOpenFloating(this, false);
        ToastHelper.show(this, R.string.overlay_permission_denied);
        sendBroadcast(new Intent("kx.music.equalizer.player.REMOVE_SLIDE"));
    }

    private void startPermissionActivity(int permissionType) {
        Intent intent = new Intent(this, SuspensionPermissionActivity.class);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, since a service
        // has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissionType", permissionType);
        PlayerController.startActivitySafely(this, intent);
    }

    public void releaseOverlayHelper() {
        OverlayPermissionHelper.release();
    }

    public void showLyricsIfEnabled() {
        // With the lyric setting on and permission granted, the lyric display turns on only while
        // playing, and resumePlayback calls this again when play starts. Without permission the
        // setting is switched off and the permission page opens with type 101.
        if (PlayerSettings.getInstance().showLyric) {
            OverlayPermission overlayPermission = OverlayPermission.getInstance();
            if (overlayPermission.isGranted(this)) {
                if (isPlaying()) {
                    showLyricsDialog();
                }
            } else {
                PlayerSettings.getInstance().setShowLyric(this, false);
                startPermissionActivity(101);
            }
        }
    }

    private void showLyricsDialog() {
        LyricApi.setLyricDisplayEnabled(this, PlayerSettings.getInstance().lockLyric);
    }

    public void hideLyricsWindow() {
        LyricApi.releaseLyricService();
    }

    private void registerLyricListener() {
        LyricApi.addLyricListener(source -> {
            Bundle bundle = new Bundle();
            if (source == SourceType.Online) {
                bundle.putString("manual_online_success", "manual_online_success");
            } else if (source == SourceType.Local) {
                bundle.putString("manual_local_success", "manual_local_success");
            } else if (source == SourceType.SearchOnWeb) {
                bundle.putString("manual_search_on_web_succeed", "manual_search_on_web_succeed");
            } else if (source == SourceType.Import) {
                bundle.putString("manual_import_succeed", "manual_import_succeed");
            } else if (source == SourceType.Edit) {
                bundle.putString("manual_edit_succeed", "manual_edit_succeed");
            }
            return null;
        });
    }

    /**
     * Creates the player with the saved speed and pitch and attaches the listener that drives
     * completion, preparation and error handling.
     */
    private void initPlayer() {
        float finalPlaySpeed = AudioSettings.getInstance().playSpeed;
        float finalPlayPitch = AudioSettings.getInstance().playPitch;
        player = new AudioPlayer(finalPlaySpeed, finalPlayPitch)
                .setListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onCompletion(AudioPlayer player) {
                        // A pause requested through AudioRouteMonitor wins over the play mode, so
                        // the queue does not advance.
                        if (AudioRouteMonitor.isPauseRequested()) {
                            pausePlayback();
                            return;
                        }
                        // play mode decides what follows the finished track
                        switch (PlayerController.getPlayMode()) {
                            case 0:
                            case 1:
                                // skipTrack returns false when it did not move to another track;
                                // the player is then paused.
                                if (!PlayerController.skipTrack(true)) {
                                    pausePlayback();
                                }
                                break;
                            // Mode 2 hands the finished track to togglePlay instead of skipping.
                            case 2:
                                PlayerController.togglePlay();
                                break;
                            case 3:
                                if (!PlayerController.skipTrack(true)) {
                                    pausePlayback();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onStateChanged(AudioPlayer player, int playbackState, boolean playWhenReady) {
                        // The session hears plays and pauses, also a pause at the end of a fade.
                        // Only events with playWhenReady refresh broadcasts, notification and
                        // widget; pauses send their own notification from pausePlayback.
                        updatePlaybackState();
                        if (playWhenReady) {
                            sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_STATE"));
                            scheduleProgressUpdate();
                            refreshPlayerState();
                            updateWidget();
                        }
                    }

                    @Override
                    public void onPrepareStarted(AudioPlayer player) {

                    }

                    @Override
                    public void onPrepared(AudioPlayer player) {
                        // A prepare that finishes after a newer load has claimed requestSerial is
                        // ignored, for example playingSerial 4 against requestSerial 5.
                        if (playingSerial != requestSerial) {
                            return;
                        }
                        retrying = false;
                        setLoadingState(false);
                        // The equalizer is applied to each newly prepared source before playback
                        // resumes.
                        EqSettings.getInstance().apply(MusicService.this);
                        if (resumeAfterFocus) {
                            resumePlayback();
                        }
                        updateMediaMetadata();
                    }

                    @Override
                    public void onSpeedUpdated(AudioPlayer player, float playbackSpeed) {
                        Log.d("xxx", "onSpeedUpdated: " + playbackSpeed);
                        updatePlaybackState();
                    }

                    @Override
                    public void onError(AudioPlayer player) {
                        Log.d("xxx", "onError: ");
                        // Only errors of the current load count, and only for online songs; a
                        // failing local song is left as it is.
                        if (playingSerial == requestSerial) {
                            Song currentSong = QueueManager.getInstance().getCurrentSong();
                            if (currentSong != null && MusicKind.isOnline(currentSong)) {
                                // First failure: drop the cached file for this URL and load again
                                // at once, which takes a new serial. Second failure: give up and
                                // call skipTrack(false); if that can't move, clear loading and
                                // pause.
                                if (!retrying) {
                                    NetMusicCache.remove(MusicService.this, currentSong.getUrl());
                                    retrying = true;
                                    loadTask.run();
                                } else {
                                    retrying = false;
                                    if (!PlayerController.skipTrack(false)) {
                                        setLoadingState(false);
                                        pausePlayback();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Gives the remote session the player's audio session id, or 0 without a player, and a
     * callback that answers title, artist and play state from the current song and forwards next
     * and play or pause to PlayerController.
     */
    private void initMediaSession() {
        RemoteSessionManager.getInstance().setAudioSessionId(getAudioSessionId());
        RemoteSessionManager.getInstance().setCallback(new MediaSessionCallback() {
            @Override
            public String getTitle() {
                if (PlayerController.getCurrentSong() != null) {
                    return PlayerController.getCurrentSong().getTitle();
                }
                return null;
            }

            @Override
            public String getArtist() {
                if (PlayerController.getCurrentSong() != null) {
                    return PlayerController.getCurrentSong().getArtist();
                }
                return null;
            }

            @Override
            public void onNext() {
                PlayerController.skipTrack(true);
            }

            @Override
            public String getMusicInfoAction() {
                return "kx.music.equalizer.player.UPDATE_MUSIC_INFO";
            }

            @Override
            public void onTogglePlay() {
                PlayerController.togglePlay();
            }

            @Override
            public boolean isPlaying() {
                return MusicService.this.isPlaying();
            }

            @Override
            public String getPlayStateAction() {
                return "kx.music.equalizer.player.UPDATE_PLAY_STATE";
            }
        });
    }

    /**
     * shouldResume records whether a transient loss or a duck interrupted playback, so that a
     * later GAIN resumes only then. Example: a duck while playing sets it true and lowers the
     * volume to 0.2; on GAIN the volume returns to 1.0, and playback resumes only if it is not
     * already running.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        private boolean shouldResume = false;

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (player != null) {
                        player.setVolume(1.0f);
                    }
                    if (!isPlaying() && shouldResume) {
                        resumePlayback();
                        shouldResume = false;
                    }
                    break;
                // A permanent loss pauses for good: GAIN does not resume it.
                case AudioManager.AUDIOFOCUS_LOSS:
                    shouldResume = false;
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    break;
                // A transient loss pauses and records whether GAIN resumes.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    shouldResume = isPlaying();
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    shouldResume = isPlaying();
                    if (player != null) {
                        player.setVolume(0.2f);
                    }
                    break;
            }
        }
    };

    /**
     * Starts shake detection; enablement and sensitivity are read from EffectSettings through the
     * listener, and a shake while playing skips to the next track.
     */
    private void initHeadsetCallbacks() {
        ShakeDetector.getInstance().start(this, new ShakeDetector.ShakeListener() {
            @Override
            public boolean isEnabled() {
                return EffectSettings.getInstance().isShakeEnabled();
            }

            @Override
            public int getSensitivity() {
                return EffectSettings.getInstance().getShakeSensitivity();
            }

            @Override
            public void onShake() {
                if (isPlaying()) {
                    PlayerController.skipTrack(true);
                }
            }
        });
    }

    public void seekTo(int time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    /**
     * Gives the player a new speed and pitch (the tempo dialog).
     */
    public void setTempo(float speed, float pitch) {
        if (player != null) {
            player.setTempo(speed, pitch);
        }
    }

    /**
     * Focus is requested on every call. A prepared, paused player starts and either fades in or
     * goes straight to full volume, and the widget hears of it after the fade or at once; an
     * unprepared player reloads QueueManager's queue with autoPlay, so onPrepared resumes it.
     * Without a player nothing happens.
     */
    public void resumePlayback() {
        requestAudioFocus();
        if (player != null) {
            if (player.isPrepared()) {
                if (!player.isPlaying()) {
                    player.start();
                    if (EffectSettings.getInstance().isFadeEnabled()) {
                        VolumeFader.getInstance().fadeIn(new VolumeFader.FadeCallback() {
                            @Override
                            public void onVolumeChanged(float volume) {
                                if (player != null) {
                                    player.setVolume(volume);
                                }
                            }

                            @Override
                            public void onFadeFinished() {
                                sendPlaybackNotification();
                            }
                        });
                    } else {
                        player.setVolume(1.0f);
                        sendPlaybackNotification();
                    }
                    onPlaybackResumed();
                    showLyricsIfEnabled();
                }
                // Shown for any prepared player, also one that was already playing.
                if (notification != null) {
                    notification.showPlaying();
                }
            } else {
                setPlayQueue(QueueManager.getInstance().getQueue(), true);
            }
        }
    }

    public void pausePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                // With fade on, the player is set to state 3 at once and paused only when the fade
                // ends, so the widget update follows the end of the fade; without fade it pauses
                // and notifies immediately.
                if (EffectSettings.getInstance().isFadeEnabled()) {
                    player.setState(3);
                    VolumeFader.getInstance().fadeOut(new VolumeFader.FadeCallback() {
                        @Override
                        public void onVolumeChanged(float volume) {
                            if (player != null) {
                                player.setVolume(volume);
                            }
                        }

                        @Override
                        public void onFadeFinished() {
                            if (player != null) {
                                player.pause();
                            }
                            sendPlaybackNotification();
                        }
                    });
                } else {
                    player.pause();
                    sendPlaybackNotification();
                }
            }
            // The notification shows paused even when the player was not playing.
            if (notification != null) {
                notification.showPaused();
            }
        }
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Reports the music volume as a percent with integer division: 7 of 15 gives 46. Below
     * maximum, any volume boost is switched off both in VolumeBoostUtils and in this service.
     */
    private void updateVolume(boolean isShowDlg) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (curVol < maxVol && volumeBoost > 0) {
            VolumeBoostUtils.setBoostLevel(this, 0);
            setVolumeBoost(0);
        }

        VolumeOverlay.sendVolumeBroadcast(this, curVol * 100 / maxVol, isShowDlg);
    }

    /**
     * Replaces the queue with all tracks and plays from the first.
     */
    public void reloadPlaylist() {
        new PlaylistLoader(this, true, true).execute();
    }

    public void togglePlayMode() {
        // PlayerSettings moves to the next mode; the broadcast and the refresh let pages and the
        // ticker show it.
        PlayerSettings.getInstance().cyclePlayMode(this);
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_MODE"));
        refreshPlayerState();
    }

    private void toggleLyrics() {
        // Cycles through three states: off turns on; on and locked unlocks and stops the lyric
        // service; on and unlocked turns off and hides the window. Both lyric broadcasts go out in
        // every case.
        if (PlayerSettings.getInstance().showLyric) {
            if (PlayerSettings.getInstance().lockLyric) {
                PlayerSettings.getInstance().setLockLyric(this, false);
                LyricApi.stopLyricService();
            } else {
                PlayerSettings.getInstance().setShowLyric(this, false);
                hideLyricsWindow();
            }
        } else {
            PlayerSettings.getInstance().setShowLyric(this, true);
            showLyricsIfEnabled();
        }
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH"));
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
    }

    public void toggleFavorite() {
        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            // Songs of type 7 only get a clear_list toast; others go through PlaylistUtils and
            // then UPDATE_PLAYLIST, which this service's receiver also handles.
            if (song.getType() == 7) {
                ToastHelper.show(this, R.string.clear_list);
                return;
            }
            PlaylistUtils.showPlaylistResultToast(this, song.getId());
            sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
        }
    }

    public long getDuration() {
        // 0 without a player or while preparing, so callers don't read the player in the middle of
        // a prepare.
        if (player != null && !preparing) {
            return player.getDuration();
        }
        return 0;
    }

    public long getPosition() {
        if (player != null && !preparing) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getAudioSessionId() {
        if (player != null) {
            return player.getAudioSessionId();
        }
        return 0;
    }

    public boolean isPlaying() {
        // False while preparing, whatever the player itself reports.
        return player != null && !preparing && player.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public void scheduleProgressUpdate() {
        post(progressTask);
    }

    public void updatePlaybackState() {
        // Reads the player directly, without the preparing guard of getPosition.
        if (widgetUpdater != null && player != null) {
            widgetUpdater.updatePlaybackState(player.getCurrentPosition(), player.isPlaying(), player.getSpeed());
        }
    }

    /**
     * The boost above the maximum volume, 0 to 100, applied at once.
     */
    public void setBoostLevel(int level) {
        // Stored first, then applied through the player's effect handle.
        setVolumeBoost(level);
        applyEffect(level);
    }

    /**
     * Repeat 0 none, 1 one, 2 all, as the play mode stands: single cycle repeats one, list
     * cycle all.
     */
    public int getRepeatMode() {
        int mode = PlayerSettings.getInstance().playMode;
        // Example: play mode 1 gives 2, mode 2 gives 1, and modes 0 and 3 give 0.
        return mode == 2 ? 1 : mode == 1 ? 2 : 0;
    }

    /**
     * 1 while the play mode is random.
     */
    public int getShuffleMode() {
        return PlayerSettings.getInstance().playMode == 3 ? 1 : 0;
    }

    public void setRepeatMode(int repeatMode) {
        setPlayMode(toPlayMode(repeatMode, getShuffleMode()));
    }

    public void setShuffleMode(int shuffleMode) {
        setPlayMode(toPlayMode(getRepeatMode(), shuffleMode));
    }

    private static int toPlayMode(int repeatMode, int shuffleMode) {
        // Shuffle wins over repeat; otherwise the mapping reverses getRepeatMode. Example:
        // setShuffleMode(0) while in mode 3 reads repeat 0 and lands in mode 0; setRepeatMode(2)
        // with shuffle off gives mode 1.
        return shuffleMode == 1 ? 3 : repeatMode == 1 ? 2 : repeatMode == 2 ? 1 : 0;
    }

    public void setPlayMode(int mode) {
        // Unlike togglePlayMode, the mode is set directly; the same broadcast and refresh follow.
        PlayerSettings.getInstance().setPlayMode(this, mode);
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_MODE"));
        refreshPlayerState();
    }

    @Override
    public Song getCurrentSong() {
        return PlayerController.getCurrentSong();
    }

    @Override
    public String getCurrentTitle() {
        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            return song.getTitle();
        }
        return null;
    }

    @Override
    public boolean isFavorite() {
        return PlayerController.isFavorite(this);
    }

    @Override
    public boolean isAudioPlaying() {
        // isAudioPlaying and isPlayerPlaying both answer through isPlaying, the preparing guard
        // included.
        return isPlaying();
    }

    @Override
    public boolean isPlayerPlaying() {
        return isPlaying();
    }

    @Override
    public long getTotalDuration() {
        return getDuration();
    }

    @Override
    public int getPlayingIndex() {
        return PlayerController.getPlayIndex();
    }

    @Override
    public long getCurrentProgress() {
        return getPosition();
    }

    @Override
    public int getPlayMode() {
        return PlayerSettings.getInstance().playMode;
    }

    @Override
    public void applyEffect(int progress) {
        if (player != null) {
            applyAudioEffect(player.getEffectHandle(), progress);
        }
    }

    @Override
    public String getMusicInfoAction() {
        // Both music-info getters name UPDATE_MUSIC_INFO and both play-state getters
        // UPDATE_PLAY_STATE, the actions this service itself sends.
        return "kx.music.equalizer.player.UPDATE_MUSIC_INFO";
    }

    @Override
    public String getMusicChangedAction() {
        return "kx.music.equalizer.player.UPDATE_MUSIC_INFO";
    }

    @Override
    public String getPlayStateAction() {
        return "kx.music.equalizer.player.UPDATE_PLAY_STATE";
    }

    @Override
    public String getPlayStateChangedAction() {
        return "kx.music.equalizer.player.UPDATE_PLAY_STATE";
    }

    @Override
    public String getPlaylistAction() {
        return "kx.music.equalizer.player.UPDATE_PLAYLIST";
    }

    @Override
    public void loadArtwork(ImageView imageView, long songId, long albumId) {
        // Loads the built artwork URL into the view, with the default album art as fallback and 36
        // passed to ImageLoader.
        ImageLoader.loadImage(this, ArtUrlBuilder.build(this, songId, albumId),
                R.drawable.default_album_art_music_player_2, 36, imageView);
    }

    @Override
    public int getSessionId() {
        return getAudioSessionId();
    }

    @Override
    public long getTrackDuration() {
        return getDuration();
    }

    @Override
    public void togglePlay() {
        PlayerController.togglePlay();
    }

    @Override
    public void switchTrack(boolean isNext) {
        PlayerController.skipTrack(isNext);
    }

    @Override
    public long getPlaybackPosition() {
        return getPosition();
    }

    @Override
    public void seekToPosition(long positionMs) {
        seekTo((int) positionMs);
    }

    @Override
    public void openMainActivity() {
        PlayerController.openActivity(this, MainActivity.class);
    }

    @Override
    public void openApp() {
        PlayerController.openActivity(this, MainActivity.class);
    }

    @Override
    public void onLyricWindowLocked() {
        // Stores the lock, so the next toggleLyrics unlocks instead of hiding the window.
        ToastHelper.show(this, R.string.lyrics_window_14);
        PlayerSettings.getInstance().setLockLyric(this, true);
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
    }

    @Override
    public void onLyricWindowClosed() {
        // Turning the setting off means the next toggleLyrics turns lyrics on again.
        PlayerSettings.getInstance().setShowLyric(this, false);
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH"));
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
    }


    @Override
    public void onFavoriteClick() {
        toggleFavorite();
    }

    @Override
    public void onPlayModeClick() {
        togglePlayMode();
    }

    @Override
    public void skip(boolean isNext) {
        PlayerController.skipTrack(isNext);
    }

    @Override
    public List getPlayingList() {
        return PlayerController.getPlayList();
    }

    @Override
    public void playList(List list, int pos) {
        PlayerController.play(list, pos);
    }

    @Override
    public void onPlayPauseClick() {
        PlayerController.togglePlay();
    }

    @Override
    public void sendPlaybackNotification() {
        // Sends title, artist, session id and play state to widgets; without a current song
        // nothing goes out. The fade callbacks call this when a fade ends.
        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            WidgetBroadcaster.sendPlayState(this, song.getTitle(), song.getArtist(),
                    getAudioSessionId(), isPlaying());
        }
    }

    @Override
    public List getPlaylistSongs() {
        // These three read their lists on the calling thread, the same loader calls PlaylistLoader
        // makes in the background.
        return MediaListLoader.loadCurrentPlaylistItems(this);
    }

    @Override
    public List getRecentList() {
        return MediaListLoader.recentlyPlayedItems(this);
    }

    @Override
    public List getAllSongs() {
        return MusicListLoader.getAllTracks(this);
    }

    // The calls of the older list pages (kx.music.equalizer.player.ui), carried out through the
    // player controls.

    /**
     * -1 when there is no current song.
     */
    public long getCurrentTrackId() {
        Song song = PlayerController.getCurrentSong();
        return song == null ? -1 : song.getId();
    }

    public int getQueuePosition() {
        return PlayerController.getQueuePosition();
    }

    public void playPosition(int position) {
        PlayerController.playAt(position);
    }

    public void startPlayback() {
        resumePlayback();
    }

    public String getTrackTitle() {
        Song song = PlayerController.getCurrentSong();
        return song == null ? null : song.getTitle();
    }

    public String getArtistName() {
        Song song = PlayerController.getCurrentSong();
        return song == null ? null : song.getArtist();
    }

    /**
     * Moves a song of the queue; the song playing stays the current one.
     */
    public void moveTrack(int from, int to) {
        PlayQueue queue = QueueManager.getInstance().getQueue();
        // A missing queue and negative or out-of-range positions are ignored. Example: [A,B,C]
        // playing B, move 0 to 2: removing A gives [B,C], inserting at 2 gives [B,C,A], and the
        // index is reset to B's new position 0.
        if (queue == null || from < 0 || to < 0 || from >= queue.getSongs().size() || to >= queue.getSongs().size()) {
            return;
        }
        Song current = queue.getCurrentSong();
        queue.getSongs().add(to, queue.getSongs().remove(from));
        queue.setIndex(queue.getSongs().indexOf(current));
    }
}
