package app.resources2;

/**
 * Broadcasts that make the library lists load again: ACTION when songs were added to the
 * library, ACTION_RELOAD to reload a track list.
 */
public class IntentActions {
    public static final String ACTION = "kx.music.equalizer.player.MUSIC_ADDED";
    public static final String ACTION_RELOAD = "kx.music.equalizer.player.RELOAD_TRACKS";
}
