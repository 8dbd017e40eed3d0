/*
 * Every public method funnels into open, which fills one explicit intent and starts the page. The
 * methods differ only in which ids, title and folder they pass, with zeros and nulls for the rest.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the bulk selection page (TrackFolderBulkActivity) for one list: type 0 all songs, 1 the
 * queue, 2 a playlist, 3 recently added, 4 an album, 5 a folder, 7 playlists, 8 a search result;
 * the row pressed long comes checked.
 */
public class DialogHelper2 {

    private static void open(Activity activity, int type, long artistId, long albumId, long playlistId,
                             String title, String folder, int position) {
        // The target is named by a string, so it is resolved only when the intent is started. All
        // three ids and the position are always written, as zero when a list does not use them.
        Intent intent = new Intent().setClassName(activity, "kx.music.equalizer.player.ui.TrackFolderBulkActivity")
                .putExtra("type", type).putExtra("artistId", artistId).putExtra("albumId", albumId)
                .putExtra("playlistId", playlistId).putExtra("clickPosition", position);
        // Title and folder are only added when non-null, so the page sees them as absent rather
        // than null.
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (folder != null) {
            intent.putExtra("folder", folder);
        }
        activity.startActivity(intent);
    }

    public static void show(Activity activity, int type, String folder, String title, int position) {
        open(activity, type, 0, 0, 0, title, folder, position);
    }

    public static void openSearchResult(Activity activity, int type, long artistId, long albumId, int position) {
        open(activity, type, artistId, albumId, 0, null, null, position);
    }

    public static void openAlbum(Activity activity, int type, long artistId, long albumId, String title, int position) {
        open(activity, type, artistId, albumId, 0, title, null, position);
    }

    public static void openPlaylist(Activity activity, int type, long playlistId, String title, int position) {
        open(activity, type, 0, 0, playlistId, title, null, position);
    }

    public static void openTracks(Activity activity, int type, int position) {
        open(activity, type, 0, 0, 0, null, null, position);
    }

    public static void showDialog(Activity activity, int type) {
        // Passing -1 as clickPosition starts the page with no row index; showMenuDialog does
        // exactly the same.
        open(activity, type, 0, 0, 0, null, null, -1);
    }

    public static void showMenuDialog(Activity activity, int type) {
        open(activity, type, 0, 0, 0, null, null, -1);
    }
}
