package kx.music.equalizer.player.model;

/**
 * A track in the lists MyApplication shares between screens.
 */
public class Music {
}
