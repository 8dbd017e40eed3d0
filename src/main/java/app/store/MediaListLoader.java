/*
 * Builds playlist lists and song lists for the music library from MediaStoreHelper,
 * MusicListLoader, MusicDatabase and RecentlyPlayStore. loadMediaList can put two virtual
 * categories ahead of the stored playlists. Their negative IDs are matched again in
 * loadItemsForId, which sends each playlist ID to the recently added query, the recently played
 * merge or the database's playlist songs. A null context gives an empty list, or -1 from
 * indexOfMedia, in the methods that check it. recentlyAddedItems and recentlyPlayedItems pass the
 * context on unchecked.
 */
package app.store;

import app.music.artwork.MediaStoreHelper;

import app.db.MusicListLoader;
import app.db.PlaylistUtils;

import android.content.Context;

import app.musicplayer.support.PlayerSettings;
import app.recent.RecentlyPlayStore;

import database.MusicDatabase;

import model.Playlist2;
import model.Song;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods, so it is used without creating an instance.
 */
public abstract class MediaListLoader extends PlaylistUtils {
    /**
     * Returns -1 without querying when the context or the list is null, or the list is empty;
     * otherwise MediaStoreHelper does the search.
     */
    public static int indexOfMedia(Context context, List items, long id) {
        return context != null && items != null && !items.isEmpty() ? MediaStoreHelper.indexOf(context, items, id) : -1;
    }

    public static List<Playlist2> loadMediaList(Context context, boolean withVirtualCategories) {
        if (context == null) {
            return new ArrayList();
        } else {
            MediaStoreHelper.checkColumn(context, "_ID");
            ArrayList lists = new ArrayList();
            // Virtual categories are added first, so they come before the stored playlists in the
            // result.
            if (withVirtualCategories) {
                lists.addAll(virtualCategories(context));
            }

            lists.addAll(MediaStoreHelper.getPlaylists(context));
            return lists;
        }
    }

    // Builds the "recently added" (-10000001) and "recently played" (-10000002) entries.
    private static List<Playlist2> virtualCategories(Context context) {
        if (context == null) {
            return new ArrayList();
        } else {
            ArrayList categories = new ArrayList();
            Playlist2 category = new Playlist2();
            category.setId(-10000001L);
            category.setName(context.getResources().getString(2131887383));
            // Each count runs the full query for its category, so building this list loads both
            // recent song lists.
            category.setCount(recentlyAddedItems(context).size());
            categories.add(category);
            category = new Playlist2();
            category.setId(-10000002L);
            category.setName(context.getResources().getString(2131887384));
            category.setCount(recentlyPlayedItems(context).size());
            categories.add(category);
            return categories;
        }
    }

    public static List<Song> loadCurrentPlaylistItems(Context context) {
        // The current playlist's ID goes through loadItemsForId, so a current virtual category
        // resolves to its recent list.
        return context == null ? new ArrayList() : loadItemsForId(context, MediaStoreHelper.getCurrentPlaylist(context).getId());
    }

    public static List<Song> loadItemsForId(Context context, long playlistId) {
        if (context == null) {
            return new ArrayList();
        } else if (playlistId == -10000001L) {
            return recentlyAddedItems(context);
        } else {
            // Any ID other than the two virtual ones is read from the database's playlist songs.
            return playlistId == -10000002L ? recentlyPlayedItems(context) : (new MusicDatabase(context)).getPlaylistSongs(context, playlistId);
        }
    }

    public static List<Song> loadPlaylistEntries(Context context, long playlistId) {
        // Returns the library's songs minus the playlist's excluded IDs, not the playlist's own
        // song rows.
        return context == null ? new ArrayList() : MusicListLoader.getSongsExcluding(context, MediaStoreHelper.getPlaylist(context, playlistId).getExcludedIds());
    }

    public static List<Song> recentlyAddedItems(Context context) {
        StringBuilder selection = new StringBuilder();
        selection.append("date_added>");
        // 604800 seconds is one week
        selection.append(System.currentTimeMillis() / 1000L - (long) (604800 * PlayerSettings.getInstance().lastAddWeek));
        return MusicListLoader.querySongsWithFilter(context, selection.toString());
    }

    public static List<Song> recentlyPlayedItems(Context context) {
        long[] recentIds = (new RecentlyPlayStore(context)).getRecentlyPlayedIds();
        // The first lookup can return fewer songs than there are IDs; the missing IDs are retried
        // below through the database.
        List songs = MusicListLoader.getSongsByIds(context, recentIds);
        // Null or empty ID arrays return the first lookup unchanged.
        if (recentIds != null && recentIds.length != 0) {
            HashSet foundIds = new HashSet();
            Iterator iterator = songs.iterator();

            while (iterator.hasNext()) {
                foundIds.add(((Song) iterator.next()).getId());
            }

            // Collects the recent IDs that the first lookup did not return; a repeated ID is
            // collected once for each time it appears.
            ArrayList missingIds = new ArrayList();
            long[] ids = recentIds;
            int count = recentIds.length;

            for (int index = 0; index < count; ++index) {
                long id = ids[index];
                if (!foundIds.contains(id)) {
                    missingIds.add(id);
                }
            }

            if (!missingIds.isEmpty()) {
                Map songsById = (new MusicDatabase(context)).getSongMap(missingIds);
                // If the database finds none of the missing IDs, the first lookup's list is
                // returned in its own order.
                if (songsById != null && !songsById.isEmpty()) {
                    // Keep the recently played order
                    ArrayList ordered = new ArrayList();
                    int size = recentIds.length;

                    // For each recent ID in order, the database map wins; otherwise the first
                    // lookup list is scanned, and IDs found in neither are dropped. Example:
                    // recent IDs [5, 9, 7], first lookup gives 5 and 7, map gives 9, result [5, 9,
                    // 7].
                    for (int position = 0; position < size; ++position) {
                        long recentId = recentIds[position];
                        Song song = (Song) songsById.get(recentId);
                        if (song == null) {
                            // Linear scan for each ID, so the cost grows with the product of both
                            // list sizes.
                            Iterator songIterator = songs.iterator();

                            while (true) {
                                if (!songIterator.hasNext()) {
                                    break;
                                }

                                Song candidate = (Song) songIterator.next();
                                if (candidate.getId() == recentId) {
                                    ordered.add(candidate);
                                    break;
                                }
                            }
                        } else {
                            ordered.add(song);
                        }
                    }

                    return ordered;
                } else {
                    return songs;
                }
            } else {
                // Every recent ID was found by the first lookup, so its list is returned as is.
                return songs;
            }
        } else {
            return songs;
        }
    }
}
