/*
 * Holds one process-wide PlayQueue reference that other code replaces or clears, with null-safe
 * reads of its current song, songs and index.
 */
package app.edit;

import model.Song;

import playqueue.PlayQueue;

import java.util.List;

public class QueueManager {
    private static volatile QueueManager instance;
    private PlayQueue queue; // 播放队列

    public static QueueManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the lock ensures only one is created.
        if (instance == null) {
            synchronized (QueueManager.class) {
                if (instance == null) {
                    instance = new QueueManager();
                }
            }
        }
        return instance;
    }

    public Song getCurrentSong() {
        if (queue != null) {
            return queue.getCurrentSong();
        }
        return null;
    }

    public PlayQueue getQueue() {
        return queue;
    }

    public List getSongList() {
        if (queue != null) {
            return queue.getSongs();
        }
        return null;
    }

    public int getQueueIndex() {
        // With no queue this returns 0, the same value as a real first position.
        return queue != null ? queue.getIndex() : 0;
    }

    public void setQueue(PlayQueue queue) {
        this.queue = queue;
    }

    public void clear() {
        queue = null;
    }
}
