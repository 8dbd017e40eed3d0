package notify;

import info.MusicInfoProvider;
import playback.PlayStateHolder;
import tick.PlaybackTicker;

/**
 * Keeps the shared play state that the screens observe in step with the player.
 */
public class PlayerNotifier implements PlaybackTicker.Listener {
    @Override
    public void onPlaybackChanged(MusicInfoProvider player) {
        PlayStateHolder.update(player.getCurrentSong(), player.isPlayerPlaying());
    }
}
