package tick;

import java.util.ArrayList;
import java.util.List;

import info.MusicInfoProvider;

/**
 * Hands each change of the player's state, and each progress tick while it plays, to the
 * registered listeners.
 */
public class PlaybackTicker {
    public interface Listener {
        void onPlaybackChanged(MusicInfoProvider player);
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void refresh(MusicInfoProvider player) {
        for (Listener listener : listeners) {
            listener.onPlaybackChanged(player);
        }
    }

    public static void updateProgress(MusicInfoProvider player) {
        refresh(player);
    }
}
