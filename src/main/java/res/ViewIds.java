/*
 * Gathers view ids from the app's generated R class, so the option rows, a song row, the artwork
 * and the mini player find their views through one class. A separate class with the same simple
 * name sits in package resources, so code that uses both must qualify one of them.
 */
package res;

import kx.music.equalizer.player.pro.R;

/**
 * View ids of the option rows, the online screens' fragment container and a song row.
 */
public class ViewIds {
    public static final int radioButton = R.id.option_radio;
    public static final int titleView = R.id.option_title;
    public static final int durationView = R.id.option_duration;
    /**
     * Points at net_fragment_container, which is a different id from ResId.fragment_container.
     */
    public static final int fragmentContainer = R.id.net_fragment_container;
    public static final int songCover = R.id.song_cover;
    public static final int songTitle = R.id.song_title;
    public static final int songArtist = R.id.song_artist;
    public static final int artworkImage = R.id.artwork_image;
    public static final int artworkEqualizer = R.id.artwork_equalizer;
    public static final int miniPlayerEqualizer = R.id.mini_player_equalizer;
    public static final int miniPlayerAlbumArt = R.id.mini_player_album_art;
    public static final int miniPlayerThumbnail = R.id.mini_player_thumbnail;
    public static final int miniPlayerProgress = R.id.mini_player_progress;
    public static final int miniPlayerProgressContainer = R.id.mini_player_progress_container;
    public static final int miniPlayerTitle = R.id.mini_player_title;
    public static final int miniPlayerArtist = R.id.mini_player_artist;
}
