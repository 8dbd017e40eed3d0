package kx.music.equalizer.player.db;

/**
 * Access to the stored playlists, held by MyApplication.
 */
public class PlaylistDao {
}
