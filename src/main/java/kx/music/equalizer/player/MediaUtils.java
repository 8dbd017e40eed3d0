package kx.music.equalizer.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.common.callback.DeleteCallback;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;
import model.Playlist2;
import model.Song;

/**
 * Media library helpers of the main screens.
 */
public class MediaUtils {

    /**
     * A page's binding to the player service, to unbind when it goes.
     */
    public static class ServiceToken {
        final ContextWrapper context;
        final ServiceConnection connection;

        ServiceToken(ContextWrapper context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts the player service if needed and binds the page to it.
     */
    public static ServiceToken bindToService(Activity activity, ServiceConnection connection) {
        Intent intent = new Intent(activity, MusicService.class);
        activity.startService(intent);
        activity.bindService(intent, connection, 0);
        return new ServiceToken(activity, connection);
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
        }
    }

    public static ServiceToken bindService(Activity activity, ServiceConnection connection) {
        return bindToService(activity, connection);
    }

    public static void unbindService(ServiceToken token) {
        unbindFromService(token);
    }

    /**
     * Plays the songs with these ids from the given one; shuffled from the first when shuffle.
     */
    public static void playTracks(Context context, long[] ids, int position, boolean shuffle) {
        List<Song> songs = MediaStoreHelper.getSongsByIds(context, ids);
        if (shuffle) {
            Collections.shuffle(songs);
            position = 0;
        }
        PlayerController.play(songs, position);
    }

    public static void playAll(Context context, long[] ids, int position) {
        playTracks(context, ids, position, false);
    }

    public static void playAll(Context context, long[] ids, int position, boolean shuffle) {
        playTracks(context, ids, position, shuffle);
    }

    /**
     * Adds the songs at the end of the queue.
     */
    public static void addToQueue(Context context, long[] ids) {
        PlayerController.addAllToQueue(MediaStoreHelper.getSongsByIds(context, ids));
    }

    /**
     * Mode 3 adds at the end of the queue.
     */
    public static void enqueue(Context context, long[] ids, int mode) {
        addToQueue(context, ids);
    }

    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        PlaylistUtils.addToPlaylist(context, ids, playlistId);
    }

    /**
     * The folders holding songs.
     */
    public static ArrayList<String> getFolders(Context context) {
        ArrayList<String> folders = new ArrayList<>();
        for (model.Playlist folder : MediaStoreHelper.getAllPlaylists(context)) {
            folders.add(folder.getPath());
        }
        return folders;
    }

    /**
     * The songs directly in the folder.
     */
    public static ArrayList<Music> loadTracks(Context context, String folder) {
        ArrayList<Music> tracks = new ArrayList<>();
        for (Song song : MediaStoreHelper.getSongsByPlaylist(context, folder, null, MediaStore.Audio.Media.TITLE)) {
            tracks.add(new Music(song));
        }
        return tracks;
    }

    public static ArrayList<Music> getFolderSongs(Context context, String folder) {
        return loadTracks(context, folder);
    }

    public static ArrayList<Long> getFolderSongIds(Context context, String folder) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Music music : loadTracks(context, folder)) {
            ids.add(music.getId());
        }
        return ids;
    }

    /**
     * The cover of the song's album.
     */
    public static Uri getSongArtUri(long trackId, long albumId) {
        return Uri.parse(MediaStoreHelper.getCoverUri(MyApplication.getContext(), trackId, albumId, 0));
    }

    /**
     * Saves the image as the cover of the song or album with this id.
     */
    public static void setCover(Context context, String path, long id) {
        MediaStoreHelper.saveCoverUrl(context, id, 0, path);
    }

    /**
     * The song's cover as a bitmap, null when it has none (no default picture is made).
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(getSongArtUri(songId, albumId))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * "2 albums | 5 songs".
     */
    public static String makeArtistCountLabel(Context context, int albums, int songs, boolean isUnknown) {
        return context.getResources().getQuantityString(R.plurals.kx_album_count, albums, albums) + " | "
                + context.getResources().getQuantityString(R.plurals.kx_song_count, songs, songs);
    }

    public static String formatDuration(Context context, long seconds) {
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Deletes the song's file and its MediaStore row.
     */
    public static void deleteTrack(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] args = {String.valueOf(id)};
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media._ID + "=?", args, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        resolver.delete(uri, MediaStore.Audio.Media._ID + "=?", args);
    }

    public static void deleteTracks(Context context, long[] ids) {
        for (long id : ids) {
            deleteTrack(context, id);
        }
    }

    /**
     * Deletes the songs, then tells the callback.
     */
    public static void deleteTracks(Context context, long[] ids, DeleteCallback callback) {
        deleteTracks(context, ids);
        if (callback != null) {
            callback.onDeleted();
        }
    }

    /**
     * Takes the songs out of the play queue; all of it when removeAll.
     */
    public static void removeTracks(Context context, long[] ids, boolean removeAll) {
        if (removeAll) {
            PlayerController.clearQueue();
            return;
        }
        List<Long> gone = new ArrayList<>();
        for (long id : ids) {
            gone.add(id);
        }
        PlayerController.getSongList().removeIf(song -> gone.contains(song.getId()));
    }

    /**
     * The add-to menu of a selection: each playlist (id 3, its id in the item's "playlist"
     * extra), a new playlist (id 4) and the queue (id 12).
     */
    public static void bindPopupMenu(Context context, PopupMenu popup) {
        fillPlaylistMenu(context, popup.getMenu());
    }

    public static void fillPlaylistMenu(Context context, Menu menu) {
        for (Object item : PlaylistUtils.getAllPlaylistsById(context)) {
            Playlist2 playlist = (Playlist2) item;
            menu.add(Menu.NONE, 3, Menu.NONE, playlist.getName())
                    .setIntent(new Intent().putExtra("playlist", playlist.getId()));
        }
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.new_playlist);
        menu.add(Menu.NONE, 12, Menu.NONE, R.string.kx_add_to_queue);
    }

    /**
     * The folder page has no now-playing bar or scan spinner of its own: the main screen shows
     * the song playing.
     */
    public static void updateNowPlaying(Activity activity) {
    }

    public static void setSpinnerState(Activity activity) {
    }

    /**
     * Drops the covers held in memory, for a card that went away.
     */
    public static void clearAlbumArtCache() {
        com.bumptech.glide.Glide.get(MyApplication.getContext()).clearMemory();
    }

    public static Uri buildArtUri(long trackId, String path) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
    }

    /**
     * Nothing to catch up on here: the pages follow the player through its broadcasts.
     */
    public static void refreshOnResume(Activity activity) {
    }

    /**
     * Deletes the video's file and its MediaStore row.
     */
    public static void deleteVideo(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] args = {String.valueOf(id)};
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA},
                MediaStore.Video.Media._ID + "=?", args, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        resolver.delete(uri, MediaStore.Video.Media._ID + "=?", args);
    }
}
