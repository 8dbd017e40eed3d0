package app.mediasession;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.db.PlaylistUtils;
import app.edit.QueueManager;
import app.musicplayer.support.PlayerSettings;
import com.fenvaro.musicplayer8.service.MusicService;
import model.Song;
import playqueue.PlayQueue;

/**
 * The player as the screens see it: the queue, the play mode and the commands, carried out by the
 * running MusicService. Commands do nothing while the service is not running.
 */
public class PlayerController {
    private static final Random random = new Random();

    public static Song getCurrentSong() {
        return QueueManager.getInstance().getCurrentSong();
    }

    public static List getPlayList() {
        return QueueManager.getInstance().getSongList();
    }

    public static List getQueue() {
        return QueueManager.getInstance().getSongList();
    }

    /**
     * The queue's own list: changes to it change the queue.
     */
    public static List<Song> getSongList() {
        return QueueManager.getInstance().getSongList();
    }

    public static int getQueuePosition() {
        return QueueManager.getInstance().getQueueIndex();
    }

    public static int getQueueIndex() {
        return QueueManager.getInstance().getQueueIndex();
    }

    public static int getPlayIndex() {
        return QueueManager.getInstance().getQueueIndex();
    }

    /**
     * 0 list, 1 list cycle, 2 single cycle, 3 random.
     */
    public static int getPlayMode() {
        return PlayerSettings.getInstance().playMode;
    }

    public static boolean isPlaying() {
        MusicService service = MusicService.getInstance();
        return service != null && service.isPlaying();
    }

    /**
     * The player's audio session, which the visualizer follows; 0 while the service is not running.
     */
    public static int getAudioSessionId() {
        MusicService service = MusicService.getInstance();
        return service == null ? 0 : service.getAudioSessionId();
    }

    public static void seekTo(int time) {
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.seekTo(time);
        }
    }

    public static boolean isFavorite(Context context) {
        Song song = getCurrentSong();
        return song != null && PlaylistUtils.isSongInPlaylist(context, song.getId());
    }

    /**
     * Plays the list from the given song.
     */
    public static void play(List list, int position) {
        MusicService service = MusicService.getInstance();
        if (service != null && list != null && !list.isEmpty()) {
            service.setPlayQueue(new PlayQueue(list, position), true);
        }
    }

    public static void playList(List list, int position) {
        play(list, position);
    }

    public static void playAt(List list, int position) {
        play(list, position);
    }

    /**
     * Plays the queue from the song at this index; an index past the end plays the last song.
     */
    public static void playAt(int index) {
        List<Song> songs = getSongList();
        if (songs != null && !songs.isEmpty()) {
            play(songs, Math.max(0, Math.min(index, songs.size() - 1)));
        }
    }

    /**
     * Plays the whole list, from a random song in random mode.
     */
    public static void playAll(List list) {
        if (list != null && !list.isEmpty()) {
            play(list, getPlayMode() == 3 ? random.nextInt(list.size()) : 0);
        }
    }

    /**
     * After the current song was deleted: the song now at this index takes its place, playing if
     * the player was.
     */
    public static void updateQueueIndex(int index) {
        MusicService service = MusicService.getInstance();
        List<Song> songs = getSongList();
        if (service == null) {
            return;
        }
        if (songs == null || songs.isEmpty()) {
            service.stopPlayback();
            return;
        }
        service.setPlayQueue(new PlayQueue(songs, Math.max(0, Math.min(index, songs.size() - 1))), service.isPlaying());
    }

    public static void addToQueue(Song song) {
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        addAllToQueue(songs);
    }

    /**
     * Adds the songs at the end of the queue; with no queue they become the queue, not playing.
     */
    public static void addAllToQueue(List songs) {
        List<Song> queue = getSongList();
        if (queue != null) {
            queue.addAll(songs);
            return;
        }
        MusicService service = MusicService.getInstance();
        if (service != null && !songs.isEmpty()) {
            service.setPlayQueue(new PlayQueue(songs, 0), false);
        }
    }

    public static void queueTracks(List songs) {
        addAllToQueue(songs);
    }

    /**
     * Empties the queue and stops playback.
     */
    public static void clearQueue() {
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.stopPlayback();
        }
        QueueManager.getInstance().clear();
    }

    /**
     * Moves to the next play mode.
     */
    public static void switchPlayMode() {
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.togglePlayMode();
        }
    }

    public static void setPlayMode(int mode) {
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.setPlayMode(mode);
        }
    }

    public static void togglePlay() {
        MusicService service = MusicService.getInstance();
        if (service == null) {
            return;
        }
        if (service.isPlaying()) {
            service.pausePlayback();
        } else {
            service.resumePlayback();
        }
    }

    /**
     * Plays the current song if it is paused.
     */
    public static void playCurrent() {
        if (!isPlaying()) {
            togglePlay();
        }
    }

    public static void togglePlayPause() {
        togglePlay();
    }

    public static void playOrPause() {
        togglePlay();
    }

    /**
     * Moves to the next or previous song as the play mode says: list stops at either end, list
     * and single cycle wrap around, random picks another song. Returns false when there is no
     * song to move to.
     */
    public static boolean skipTrack(boolean next) {
        MusicService service = MusicService.getInstance();
        PlayQueue queue = QueueManager.getInstance().getQueue();
        if (service == null || queue == null || queue.getSongs().isEmpty()) {
            return false;
        }
        int size = queue.getSongs().size();
        int index = queue.getIndex();
        int target;
        switch (getPlayMode()) {
            case 0:
                target = next ? index + 1 : index - 1;
                if (target < 0 || target >= size) {
                    return false;
                }
                break;
            case 3:
                target = size == 1 ? index : (index + 1 + random.nextInt(size - 1)) % size;
                break;
            default:
                target = ((next ? index + 1 : index - 1) % size + size) % size;
                break;
        }
        service.setPlayQueue(new PlayQueue(queue.getSongs(), target), true);
        return true;
    }

    public static void skip(boolean next) {
        skipTrack(next);
    }

    public static void openActivity(Context context, Class<?> activityClass) {
        startActivitySafely(context, new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A screen that can't be opened is only logged.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the current song to the favourites, or takes it out.
     */
    public static void toggleFavorite() {
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.toggleFavorite();
        }
    }
}
