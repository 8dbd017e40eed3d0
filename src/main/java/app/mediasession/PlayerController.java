package app.mediasession;

import android.content.Context;
import android.content.Intent;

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
}
