/*
 * Three showMenu overloads build popup menus for folder rows, song rows and playlist rows, and the
 * overload is chosen by argument types, the listener interface included. Each reads its row at the
 * given position once, when the menu opens, and acts on that snapshot when an item is tapped.
 * Changes are reported back through the listener with the same position. Deleting songs goes
 * through a confirmation on MainActivity.instance or on a TrackBrowserRecyclerActivity, and the
 * listener hears of it only when that confirmation reports onDeleted.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

import app.dialog.CreatePlaylistDialog;
import app.dialog.RenamePlaylistDialog;
import app.music.artwork.MediaStoreHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import database.MusicDatabase;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.model.Playlist;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.common.callback.DeleteCallback;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.ui.TrackBrowserRecyclerActivity;

/**
 * A song row's menu: play from it, add it to the queue, delete it (asked on the page itself when it
 * is a track list); the page is told what changed.
 */
public class TrackMenuHelper {
    /**
     * These menu item ids are distinct across all three menus, and every menu uses DELETE.
     */
    private static final int PLAY = 1;
    private static final int ADD_TO_QUEUE = 2;
    private static final int DELETE = 3;
    private static final int EDIT = 6;

    public interface TrackMenuListener {
        void removeTrack(int position);

        void updateTrack(int position, String title, String album, String artist);

        void onPositionChanged(int position);
    }

    /**
     * A folder row's menu: play its songs, add them to the queue, delete them; the page is told
     * when the folder is gone.
     */
    public static void showMenu(final Activity activity, View anchor, com.chad.library.adapter.base.BaseQuickAdapter adapter,
                                final int position, final TrackMenuListener listener) {
        // An out-of-range position opens no menu, which covers a row that vanished before the tap
        // arrived.
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        final String folder = ((kx.music.equalizer.player.model.FolderItem) adapter.getData().get(position)).getPath();
        // Song ids are gathered once, when the menu opens, so Play, Add to queue and Delete all
        // act on the folder's songs as they were at that moment.
        final ArrayList<Long> songIds = MediaUtils.getFolderSongIds(activity, folder);
        final long[] ids = new long[songIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songIds.get(i);
        }
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(Menu.NONE, PLAY, 0, R.string.play);
        popup.getMenu().add(Menu.NONE, ADD_TO_QUEUE, 1, R.string.kx_add_to_queue);
        popup.getMenu().add(Menu.NONE, DELETE, 2, R.string.delete);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == PLAY) {
                MediaUtils.playAll(activity, ids, 0);
            } else if (item.getItemId() == ADD_TO_QUEUE) {
                MediaUtils.addToQueue(activity, ids);
            } else if (item.getItemId() == DELETE && MainActivity.instance != null) {
                MainActivity.instance.showDeleteConfirm(activity.getString(R.string.delete_all_songs_tip, folder), ids, false, 0,
                        new DeleteCallback() {
                            @Override
                            public void onDeleted() {
                                listener.removeTrack(position);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            }
            return true;
        });
        popup.show();
    }

    public static void showMenu(final Activity activity, View anchor, final ArrayList<Music> tracks, final int position,
                                String playlistId, final TrackMenuListener listener) {
        if (position < 0 || position >= tracks.size()) {
            return;
        }
        final Music music = tracks.get(position);
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(Menu.NONE, PLAY, 0, R.string.play);
        popup.getMenu().add(Menu.NONE, ADD_TO_QUEUE, 1, R.string.kx_add_to_queue);
        popup.getMenu().add(Menu.NONE, DELETE, 2, R.string.delete);
        // The edit item is only added on a TrackBrowserRecyclerActivity, so the cast in the click
        // handler matches the page that offered it.
        if (activity instanceof TrackBrowserRecyclerActivity) {
            popup.getMenu().add(Menu.NONE, EDIT, 3, R.string.edit);
        }
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == EDIT) {
                ((TrackBrowserRecyclerActivity) activity).editTrack(position);
            } else if (item.getItemId() == PLAY) {
                // Play passes every id of the shown list, with the tapped row as the start
                // position. For example, a tap on row 2 of five songs sends all five ids with
                // start 2. The listener is then told the new position.
                long[] ids = new long[tracks.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = tracks.get(i).getId();
                }
                MediaUtils.playTracks(activity, ids, position, false);
                listener.onPositionChanged(position);
            } else if (item.getItemId() == ADD_TO_QUEUE) {
                // Add to queue sends only this one song.
                MediaUtils.addToQueue(activity, new long[]{music.getId()});
            } else if (item.getItemId() == DELETE) {
                String message = activity.getString(R.string.kx_delete_song_desc, music.getTitle());
                DeleteCallback callback = new DeleteCallback() {
                    @Override
                    public void onDeleted() {
                        listener.removeTrack(position);
                    }

                    @Override
                    public void onCancelled() {
                    }
                };
                // A track browser page confirms with its own dialog, and any other page uses
                // MainActivity's; with neither available, nothing happens.
                if (activity instanceof TrackBrowserRecyclerActivity) {
                    ((TrackBrowserRecyclerActivity) activity).confirmDelete(message, new long[]{music.getId()}, true,
                            music.getId(), callback);
                } else if (MainActivity.instance != null) {
                    MainActivity.instance.showDeleteConfirm(message, new long[]{music.getId()}, true, music.getId(), callback);
                }
            }
            return true;
        });
        popup.show();
    }

    private static final int NEW_PLAYLIST = 4;
    private static final int RENAME = 5;

    public interface PlaylistMenuListener {
        void removeItemAt(int position);

        void addRecentlyAdded();
    }

    /**
     * A playlist row's menu: a new playlist, and for a stored one rename and delete; the page
     * hears of each change.
     */
    public static void showMenu(final Activity activity, View anchor, BaseQuickAdapter adapter, final int position,
                                final PlaylistMenuListener listener) {
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        final Playlist playlist = (Playlist) adapter.getData().get(position);
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(Menu.NONE, NEW_PLAYLIST, 0, R.string.new_playlist);
        // Only stored playlists (positive ids) get rename and delete, so the recently added row
        // (-1) offers just a new playlist.
        if (playlist.getId() > 0) {
            popup.getMenu().add(Menu.NONE, RENAME, 1, R.string.menu_rename);
            popup.getMenu().add(Menu.NONE, DELETE, 2, R.string.delete);
        }
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == NEW_PLAYLIST) {
                // The new playlist starts with no songs; when its dialog calls back, the
                // add_reduce_playlist broadcast goes out.
                new CreatePlaylistDialog(activity, new long[0], () -> activity.sendBroadcast(
                        new Intent("kx.music.equalizer.player.pro.add_reduce_playlist"))).show();
            } else if (item.getItemId() == RENAME) {
                RenamePlaylistDialog rename = RenamePlaylistDialog.newInstance(activity, playlist.getName(), playlist.getId());
                // The broadcast fires on every dismiss, whether the playlist was renamed or not.
                // It reads the name back from the store, so it carries the name the playlist has
                // at that moment, along with the row position.
                rename.setOnDismissListener(dialog -> activity.sendBroadcast(new Intent("UPDATE_PLAYLIST_SUCCESS")
                        .putExtra("rename", MediaStoreHelper.getPlaylist(activity, playlist.getId()).getName())
                        .putExtra("position", position)));
                rename.show();
            } else if (item.getItemId() == DELETE) {
                // Delete asks for no confirmation: the playlist is removed from the database at
                // once, and the row is then dropped by index.
                new MusicDatabase(activity).deletePlaylist(playlist.getId());
                listener.removeItemAt(position);
            }
            return true;
        });
        popup.show();
    }
}
