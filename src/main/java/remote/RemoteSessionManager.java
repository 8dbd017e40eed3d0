/*
 * Lazily creates one shared holder for the audio session id and the callback, under a class lock.
 * release drops that holder, so the next getInstance builds a fresh one with id 0 and no callback.
 */
package remote;

import session.MediaSessionCallback;

/**
 * The audio session and the player callbacks that remote controls reach.
 */
public class RemoteSessionManager {
    private static RemoteSessionManager instance;
    private int audioSessionId;
    private MediaSessionCallback callback;

    public static synchronized RemoteSessionManager getInstance() {
        if (instance == null) {
            instance = new RemoteSessionManager();
        }
        return instance;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    public void setCallback(MediaSessionCallback callback) {
        this.callback = callback;
    }

    public static synchronized void release() {
        instance = null;
    }
}
