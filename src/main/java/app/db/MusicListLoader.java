/*
 * Static front for media queries that puts null-context guards around MediaStoreHelper: a null
 * context yields an empty list, null or no action instead of a call. Song queries share one path.
 * querySongsWithFilter prefixes a minimum-duration clause and appends an optional extra condition.
 * It then takes the stored sort order and hands the result to queryMusicList, which logs the
 * request and runs the query.
 */
package app.db;

import app.music.artwork.MediaStoreHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class MusicListLoader {
    public static String getCurrentPath(Context context) {
        if (context == null) return null;
        return MediaStoreHelper.getCurrentPath(context);
    }

    public static void setCurrentPlaylist(Context context, String name) {
        if (context == null) return;
        MediaStoreHelper.setCurrentPlaylist(context, name);
    }

    public static void setCurrentAlbum(Context context, String name) {
        if (context == null) return;
        MediaStoreHelper.setCurrentAlbum(context, name);
    }

    public static List getAllSongs(Context context) {
        if (context == null) return new ArrayList();
        return MediaStoreHelper.getAllSongs(context);
    }

    public static List getAllPlaylists(Context context) {
        if (context == null) return new ArrayList();
        return MediaStoreHelper.getAllPlaylists(context);
    }

    public static List getSongsByPlaylist(Context context, String str) {
        if (context == null) return new ArrayList();
        // Builds the same duration clause as querySongsWithFilter but passes it straight to
        // MediaStoreHelper with the playlist argument, so no extra filter is appended.
        return MediaStoreHelper.getSongsByPlaylist(context, str, "duration >= " + (MediaStoreHelper.getMinDurationSeconds(context) * 1000), MediaStoreHelper.getSortOrder(context));
    }

    public static String getCurrentArtist(Context context) {
        if (context == null) return null;
        return MediaStoreHelper.getCurrentArtist(context);
    }

    public static void setCurrentArtist(Context context, String name) {
        if (context == null) return;
        MediaStoreHelper.setCurrentArtist(context, name);
    }

    public static List getAllAlbums(Context context) {
        if (context == null) return new ArrayList();
        return MediaStoreHelper.getAllAlbums(context);
    }

    public static String getCurrentTitle(Context context) {
        if (context == null) return null;
        return MediaStoreHelper.getCurrentTitle(context);
    }

    public static String getCurrentGenre(Context context) {
        if (context == null) return null;
        return MediaStoreHelper.getCurrentGenre(context);
    }

    public static List getAllTracks(Context context) {
        // A null filter leaves only the duration clause, so this returns every track at or above
        // the minimum duration.
        return querySongsWithFilter(context, null);
    }

    public static List queryMusicList(Context context, String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append("getMusicListBase: selection=");
        sb.append(str);
        sb.append(" sortOrder=");
        sb.append(str2);
        // Logging happens before the null-context check, so a call with a null context is still
        // logged.
        Log.d("BaseDataLoader", sb.toString());

        if (context == null) return new ArrayList();
        
        return MediaStoreHelper.queryMusicList(context, str, str2);
    }

    public static List getAllFolders(Context context) {
        if (context == null) return new ArrayList();
        return MediaStoreHelper.getAllFolders(context);
    }

    public static List getSongsByAlbum(Context context, long albumId) {
        // For example, album 7 with a stored minimum of 30 gives the selection "duration >= 30000
        // AND album_id = 7".
        return querySongsWithFilter(context, "album_id = " + albumId);
    }

    public static List querySongsWithFilter(Context context, String str) {
        if (context == null) return new ArrayList();
        
        StringBuilder selection = new StringBuilder();
        // The stored minimum is multiplied by 1000 before it is compared with the duration column.
        selection.append("duration >= " + (MediaStoreHelper.getMinDurationSeconds(context) * 1000));
        
        // TextUtils.isEmpty treats null and "" alike, so either one adds no AND clause.
        if (!TextUtils.isEmpty(str)) {
            selection.append(" AND " + str);
        }
        
        String sortOrder = MediaStoreHelper.getSortOrder(context);
        return queryMusicList(context, selection.toString(), sortOrder);
    }

    public static List getSongsByArtist(Context context, long artistId) {
        return querySongsWithFilter(context, "artist_id = " + artistId);
    }

    public static List getSongsExcluding(Context context, long[] excludeIds) {
        // A null array returns an empty list here; a null context is caught later, in
        // querySongsWithFilter.
        if (excludeIds == null) return new ArrayList();

        StringBuilder excludeClause = new StringBuilder();
        excludeClause.append("_id NOT IN (");
        
        for (int i = 0; i < excludeIds.length; i++) {
            excludeClause.append(excludeIds[i]);
            // Commas go only between ids, so {3, 5, 9} becomes "_id NOT IN (3,5,9)".
            if (i < excludeIds.length - 1) {
                excludeClause.append(",");
            }
        }
        
        excludeClause.append(")");
        return querySongsWithFilter(context, excludeClause.toString());
    }

    public static List getSongsByIds(Context context, long[] ids) {
        // Both the context and the id array must be non-null for the query to run.
        if (context == null || ids == null) return new ArrayList();
        
        return MediaStoreHelper.getSongsByIds(context, ids);
    }

    public static void setCurrentFolder(Context context, String name) {
        if (context == null) return;
        MediaStoreHelper.setCurrentFolder(context, name);
    }

    public static String getSortOrder(Context context) {
        if (context == null) return null;
        return MediaStoreHelper.getSortOrder(context);
    }
}
