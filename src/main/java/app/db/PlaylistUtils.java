/*
 * Static front for playlist operations. It guards each MediaStoreHelper call against a null
 * context or id array and returns a fixed value instead of calling. That value is -1 for add,
 * remove and position, -1L for the id lookup, 0 for the track total, false for membership and an
 * empty list for listings.
 */
package app.db;

import app.music.artwork.MediaStoreHelper;

import messages.ToastMessages;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaylistUtils {
    public static void showPlaylistResultToast(Context context, long id) {
        if (context == null) {
            return;
        }
        
        int toastMessage = MediaStoreHelper.applyPlaylistAction(context, id);
        // Only results 1 and 2 show a toast; any other result from applyPlaylistAction produces
        // nothing.
        if (toastMessage == 1) {
            Toast.makeText(context, ToastMessages.firstResultMessage, Toast.LENGTH_SHORT).show();
        } else if (toastMessage == 2) {
            Toast.makeText(context, ToastMessages.secondResultMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isSongInPlaylist(Context context, long playlistId) {
        if (context == null) {
            return false;
        }
        
        return MediaStoreHelper.isSongInPlaylist(context, playlistId);
    }

    public static int addToPlaylist(Context context, long[] trackIds, long playlistId) {
        if (context == null || trackIds == null) {
            return -1;
        }
        
        return MediaStoreHelper.addToPlaylist(context, trackIds, playlistId);
    }

    public static int removeSongFromPlaylist(Context context, long songId, long playlistId) {
        // Wraps the single id in a one-element array, so single removal goes through the same path
        // as bulk removal.
        return removeFromPlaylist(context, new long[]{songId}, playlistId);
    }

    public static int removeFromPlaylist(Context context, long[] trackIds, long playlistId) {
        if (context == null || trackIds == null) {
            return -1;
        }
        
        return MediaStoreHelper.removeFromPlaylist(context, trackIds, playlistId);
    }

    public static long getTotalTrackCount(Context context) {
        if (context == null) {
            return 0L;
        }
        
        // Reads only the total count from the stats object that getTrackStats returns.
        return MediaStoreHelper.getTrackStats(context).getTotalCount();
    }

    public static int getPositionInPlaylist(Context context, long songId) {
        if (context == null) {
            return -1;
        }
        
        return MediaStoreHelper.getPositionInPlaylist(context, songId);
    }

    public static void renamePlaylist(Context context, String newName, long playlistId) {
        if (context == null) {
            return;
        }
        
        MediaStoreHelper.renamePlaylist(context, newName, playlistId);
    }

    public static List getAllPlaylistsById(Context context) {
        if (context == null) {
            return new ArrayList();
        }
        
        // Sets the playlist sort order to "_ID" before listing. getAllPlaylistsSorted does the
        // same, so after either call that order is the one stored.
        MediaStoreHelper.setPlaylistSortOrder(context, "_ID");
        return MediaStoreHelper.getAllPlaylistsById(context);
    }

    public static long getPlaylistIdByName(Context context, String playlistName) {
        if (context == null) {
            return -1L;
        }
        
        return MediaStoreHelper.getPlaylistIdByName(context, playlistName);
    }

    public static List getAllPlaylistsSorted(Context context) {
        if (context == null) {
            return new ArrayList();
        }
        
        MediaStoreHelper.setPlaylistSortOrder(context, "_ID");
        return MediaStoreHelper.getAllPlaylistsSorted(context);
    }
}
