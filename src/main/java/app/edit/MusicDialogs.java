/*
 * Confirms and carries out deletion of songs from storage, removal of entries from playlists, and
 * edits of song tags. Song lists become id arrays and go to MediaDeleter. Per-item results prune
 * the play queue, artwork and recent-play records, and broadcasts then tell screens to refresh. An
 * optional OperationCallback reports the outcome.
 */
package app.edit;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
import app.recent.RecentlyPlayStore;

import utils.ToastHelper;

import deletion.MediaDeleter;

import callback.SongInfoListener;

import model.Playlist2;
import model.Song;

import files.MediaFileManager;

import playqueue.PlayQueue;

import com.fenvaro.musicplayer8.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐文件相关的对话框工具类
 */
public abstract class MusicDialogs {


    /**
     * Receives one boolean result; confirmRemoveSongs passes true as soon as the user confirms.
     */
    public interface OperationCallback {
        void onResult(boolean success);
    }


    /**
     * Deletes the given media ids and, for each deleted item, drops every copy of that song from
     * the play queue; the final outcome is shown as a toast and passed to the callback.
     */
    private static void performDelete(Activity activity, long[] songs, OperationCallback callback) {
        MediaDeleter.deleteMusic(activity, songs, new MediaFileManager.DeleteCallback() {

            // Set when any deleted item is the song now playing, so onSuccess can re-apply the
            // queue index once all items are gone.
            boolean deleted = false;

            @Override
            public void onSuccess(List list) {
                if (deleted) {//删除的是当前播放的歌曲
                    PlayerController.updateQueueIndex(PlayerController.getQueueIndex());
                }
                if (activity != null) {
                    // These two broadcasts let screens that list songs or playlists reload; the
                    // activity null check guards only them and the toast.
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.DELETE_MUSIC"));
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    ToastHelper.show(activity, R.string.delete_song_success);
                }

                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure() {
                if (activity != null) {
                    ToastHelper.show(activity, R.string.delete_song_fail);
                }

                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onItemDeleted(int position, int total, long mediaId) {
                Song currentSong = PlayerController.getCurrentSong();
                if (currentSong != null && currentSong.getId() == mediaId) {
                    deleted = true;
                }

                //将所有队列中的相关歌曲都删除
                List<Song> tracks = PlayerController.getSongList();
                if (tracks != null) {
                    int songId = PlayerController.getQueueIndex();
                    // Walks the list and removes every entry with this id. The index moves down
                    // once for each removed entry before it, so an index of 3 with matches at 1
                    // and 4 becomes 2. Stepping i back re-checks the item that slid into slot i.
                    for (int i = 0; i < tracks.size(); i++) {
                        if (tracks.get(i).getId() == mediaId) {
                            if (songId > i) {
                                songId--;
                            }
                            tracks.remove(i);
                            i--;
                        }
                    }

                    // The pruned list and the adjusted index are stored as a new queue in
                    // QueueManager.
                    PlayQueue queue = new PlayQueue(tracks, songId);
                    QueueManager.getInstance().setQueue(queue);
                }


                if (activity != null) {
                    // Artwork and recent-play cleanup need a Context, so they are skipped when
                    // activity is null.
                    MediaStoreHelper.deleteArtwork(activity, mediaId);
                    //删除最近播放记录
                    new RecentlyPlayStore(activity).deleteByMusicId(mediaId);
                }

            }
        });

    }


    /**
     * Maps songs to ids in the same order. A null list yields null and a null entry yields -1, so
     * [id 5, null, id 9] becomes [5, -1, 9].
     */
    public static long[] toIdArray(List<Song> songs) {
        if (songs == null) {
            return null;
        }
        long[] arr = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) != null) {
                arr[i] = songs.get(i).getId();
            } else {
                arr[i] = -1;
            }
        }
        return arr;
    }

    /**
     * Wraps one song in a list so it takes the same confirm-and-delete path, without a callback.
     */
    public static void deleteSong(Activity activity, Song song) {
        List<Song> playList = new ArrayList<>();
        playList.add(song);
        deleteSongList(activity, playList);
    }

    /**
     * 确认删除音频文件（带确认对话框）
     */
    public static void deleteSongList(Activity context, List<Song> playList) {
        confirmDeleteSongs(context, playList, null);
    }

    public static void confirmDeleteSongs(Activity context, List<Song> playList, OperationCallback callback) {
        // Returns without calling the callback when there is no activity or nothing to delete.
        if (context == null || playList == null || playList.size() <= 0) {
            return;
        }
        final long[] songs = toIdArray(playList);
        // On Android 11 (API 30) and later the dialog is skipped and deletion starts at once;
        // below that, deletion waits for confirmation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            performDelete(context, songs, callback);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message uses the singular prompt for exactly one song and the plural prompt
        // otherwise.
        builder.setTitle(R.string.delete)
                .setMessage(playList.size() == 1 ? R.string.delete_song_prompt : R.string.delete_songs_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        performDelete(context, songs, callback);
                    }
                })
                .show();


    }


    public static void confirmRemoveSong(Activity activity, long songId) {
        if (activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete)
                .setMessage(R.string.remove_from_playlist_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes the song id to PlaylistUtils.getPositionInPlaylist and discards
                        // the return value, then shows the success toast and asks playlist screens
                        // to refresh.
                        PlaylistUtils.getPositionInPlaylist(activity, songId);
                        ToastHelper.show(activity, R.string.remove_song_success);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    }
                })
                .show();
    }

    public static void confirmRemoveSongs(Activity activity, final List<Playlist2> songs, OperationCallback callback) {
        if (activity == null) return;
        if (songs == null || songs.isEmpty()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete)
                .setMessage(R.string.remove_from_playlist_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback gets true right when the user confirms, before the loop
                        // below runs.
                        if (callback != null) {
                            callback.onResult(true);
                        }

                        // Each entry's id goes to PlaylistUtils.getPositionInPlaylist; one toast
                        // and one broadcast follow for the whole batch.
                        for (Playlist2 item : songs) {
                            PlaylistUtils.getPositionInPlaylist(activity, item.getId());
                        }
                        ToastHelper.show(activity, R.string.remove_song_success);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    }
                })
                .show();
    }


    public static void editSongInfo(Activity activity, final long songId, String newTitle, String newAlbum, String newArtist, String filePath) {
        // Writes the new tags through MediaStoreHelper. Only on success do in-memory queue songs
        // with this id get the same title, album and artist, followed by a toast and a broadcast.
        // A failure shows nothing.
        MediaStoreHelper.updateSongInfo(activity, songId, newTitle, newAlbum, newArtist, filePath, new SongInfoListener() {
            @Override
            public void onSongInfoUpdated(boolean isSuccess, long mediaId, String newTitle, String newAlbum, String newArtist) {
                if (isSuccess) {
                    //更新playqueue中相关的歌曲
                    List<Song> tracks = PlayerController.getSongList();
                    if (tracks != null) {
                        for (Song track : tracks) {
                            if (track.getId() == songId) {
                                track.setTitle(newTitle);
                                track.setAlbum(newAlbum);
                                track.setArtist(newArtist);
                            }
                        }
                    }

                    if (activity != null) {
                        ToastHelper.show(activity, R.string.edit_music_info_success);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.CHANGE_MUSIC_INFO"));
                    }
                }
            }
        });
    }

}
