/*
 * Builds popup menus for a single song, a playlist, a multi-song selection and a queue entry, and
 * sends each chosen item to the player, playlist, dialog, ringtone, cutter or share helpers. Each
 * of the four show methods first passes the shared 500 ms debounce, then adds items with fixed ids
 * that its click listener branches on. Ids 101 to 103 come from a shared "add to playlist"
 * submenu, in which every 103 item carries its target playlist id in an attached Intent. Online
 * songs get no items 3, 4, 5 or 7, and successful playlist changes are announced with an
 * UPDATE_PLAYLIST broadcast.
 */
package app.edit;

import utils.ToastHelper;

import app.dialog.BlankDialog;
import app.dialog.CreatePlaylistDialog;
import app.dialog.RenamePlaylistDialog;
import app.dialog.SongInfoDialog;
import app.dialog.SongMenuDialog;
import app.db.PlaylistUtils;
import app.musicplayer.support.BannerAds;
import app.musicplayer.support.RingtoneHelper;
import app.mediasession.PlayerController;
import app.store.MediaListLoader;

import app.share.ShareUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.fenvaro.basscutter.CutterActivity;
import com.fenvaro.music.base.net.ui.NetSongInfoActivity;

import model.MusicKind;
import model.Playlist2;
import model.Song;

import java.util.ArrayList;
import java.util.List;

public abstract class SongMenus {
    /**
     * Time in ms of the last debounce check, shared by all menus and read and written without
     * locking.
     */
    private static long lastClickTime = 0L;

    /**
     * Allows a call only when at least 500 ms have passed since the previous call, and records the
     * time even when refusing. For example, calls at 1000, 1300 and 1600 ms give allowed, refused,
     * refused (1600 − 1300 = 300), and a call at 2100 ms is allowed again.
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        boolean allowed = now - lastClickTime >= 500L;
        lastClickTime = now;
        return allowed;
    }

    /**
     * Requires both songs to be non-null with equal ids and equal URIs. TextUtils.equals treats
     * two null URIs as equal.
     */
    private static boolean isSameSong(Song a, Song b) {
        return a != null && b != null && a.getId() == b.getId()
                && TextUtils.equals(a.getUri(), b.getUri());
    }

    /**
     * Clears the submenu first so that adding to it again does not duplicate entries. It adds the
     * two fixed items 101 and 102, then one item with id 103 for each playlist. All of these share
     * id 103, so the playlist id travels as an Intent extra. A null list leaves only the two fixed
     * items.
     */
    private static void addPlaylistItems(Context context, SubMenu subMenu) {
        subMenu.clear();
        subMenu.add(1, 101, 0, 2131887451);
        subMenu.add(1, 102, 0, 2131886587);
        List<Playlist2> list = MediaListLoader.loadMediaList(context, false);
        if (list != null) {
            for (Playlist2 playlist : list) {
                Intent intent = new Intent();
                intent.putExtra("playlistId", playlist.getId());
                subMenu.add(1, 103, 0, playlist.getName()).setIntent(intent);
            }
        }
    }

    /**
     * Shares the title and path as plain text rather than attaching a file.
     */
    private static void shareSong(Activity activity, Song song) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", song.getTitle() + "\n" + song.getPath());
        activity.startActivity(Intent.createChooser(intent, activity.getString(2131887741)));
    }

    /**
     * song may be null: isNetSong is then false and the local-song items are shown. Handlers 4, 5
     * and 8 skip a null song, while the other handlers pass it on unchanged.
     */
    public static void showSongMenu(final Activity activity, View anchor, final Song song) {
        if (!isClickAllowed() || activity == null || anchor == null) {
            return;
        }

        final boolean isNetSong = song != null && MusicKind.isOnline(song);
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        addPlaylistItems(activity, popupMenu.getMenu().addSubMenu(0, 1, 0, 2131886121));
        if (!isNetSong) {
            popupMenu.getMenu().add(0, 3, 0, 2131886150);
            popupMenu.getMenu().add(0, 4, 0, 2131887299);
            popupMenu.getMenu().add(0, 5, 0, 2131887722);
        }
        popupMenu.getMenu().add(0, 6, 0, 2131886646);
        if (!isNetSong) {
            popupMenu.getMenu().add(0, 7, 0, 2131886629);
        }
        popupMenu.getMenu().add(0, 8, 0, 2131887741);

        // A failure to show is only printed. The listener is attached after show, which still
        // works because clicks arrive later on the UI thread.
        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == 101) {
                    List<Song> list = new ArrayList<Song>();
                    list.add(song);
                    CreatePlaylistDialog.newInstanceForList(activity, list, new EmptyDoneCallback()).show();
                } else if (id == 102) {
                    PlayerController.addToQueue(song);
                    ToastHelper.show(activity, 2131886124);
                } else if (id == 103) {
                    long playlistId = item.getIntent().getLongExtra("playlistId", 0L);
                    List<Song> list = new ArrayList<Song>();
                    list.add(song);
                    // A positive return from indexOfMedia counts as success; it shows the success
                    // toast and sends the update broadcast, and any other value shows the failure
                    // toast.
                    if (MediaListLoader.indexOfMedia(activity, list, playlistId) > 0) {
                        ToastHelper.show(activity, 2131887351);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    } else {
                        ToastHelper.show(activity, 2131886949);
                    }
                } else if (id == 3) {
                    SongMenuDialog.newInstance(activity, song).show();
                } else if (id == 4 && song != null) {
                    // The cutter opens only from the interstitial callback, and playback is paused
                    // first if it is running.
                    BannerAds.showInterstitial(activity, () -> {
                        if (PlayerController.isPlaying()) {
                            PlayerController.playOrPause();
                        }
                        CutterActivity.companion.start(activity, song.getTitle(), song.getPath());
                    });
                } else if (id == 5 && song != null) {
                    RingtoneHelper.setRingtone(activity, song.getId());
                } else if (id == 6) {
                    // isNetSong was captured when the menu was built, so this choice matches the
                    // items that were shown.
                    if (isNetSong) {
                        NetSongInfoActivity.Companion.launch(activity, song);
                    } else {
                        SongInfoDialog.newInstance(activity, song).show();
                    }
                } else if (id == 7) {
                    MusicDialogs.deleteSong(activity, song);
                } else if (id == 8 && song != null) {
                    if (isNetSong) {
                        shareSong(activity, song);
                    } else {
                        ShareUtils.shareFile(activity, song.getPath());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Play (id 0) is always present. Remove (7) and rename (9) are added only when playlistId
     * differs from the value returned by getTotalTrackCount and from both negative ids.
     */
    public static void showPlaylistMenu(final Activity activity, View anchor, final String title, final long playlistId) {
        if (!isClickAllowed() || activity == null || anchor == null) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenu().add(0, 0, 0, 2131887532);
        if (playlistId != PlaylistUtils.getTotalTrackCount(activity)
                && playlistId != -10000001
                && playlistId != -10000002) {
            popupMenu.getMenu().add(0, 7, 0, 2131886629);
            popupMenu.getMenu().add(0, 9, 0, 2131887614);
        }

        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The songs are loaded once, when the menu is built, so Play uses that snapshot rather
        // than reloading on click.
        final List<Song> items = MediaListLoader.loadItemsForId(activity, playlistId);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == 0) {
                    // A null or empty list shows a toast instead of starting playback.
                    if (items != null && items.size() > 0) {
                        PlayerController.playList(items, 0);
                    } else {
                        ToastHelper.show(activity, 2131887404);
                    }
                } else if (id == 7) {
                    MusicDialogs.confirmRemoveSong(activity, playlistId);
                } else if (id == 9) {
                    RenamePlaylistDialog.newInstance(activity, title, playlistId).show();
                } else if (id == 10) {
                    BlankDialog.newInstance(activity).show();
                }
                return true;
            }
        });
    }

    /**
     * The menu is shown even for a null or empty selection, but no listener is attached then, so
     * choosing an item does nothing.
     */
    public static void showMultiSongMenu(final Activity activity, View anchor, final List<Song> songs) {
        if (!isClickAllowed() || activity == null || anchor == null) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenu().add(0, 0, 0, 2131887532);
        addPlaylistItems(activity, popupMenu.getMenu().addSubMenu(0, 1, 0, 2131886121));
        popupMenu.getMenu().add(0, 7, 0, 2131886629);

        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (songs == null || songs.size() <= 0) {
            return;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == 0) {
                    PlayerController.playList(songs, 0);
                } else if (id == 7) {
                    MusicDialogs.deleteSongList(activity, songs);
                } else if (id == 101) {
                    // This path passes the song ids as an array, unlike the single-song menus,
                    // which pass a list.
                    CreatePlaylistDialog.newInstanceForIds(activity, MusicDialogs.toIdArray(songs)).show();
                } else if (id == 102) {
                    PlayerController.addAllToQueue(songs);
                    ToastHelper.show(activity, 2131886124);
                } else if (id == 103) {
                    long playlistId = item.getIntent().getLongExtra("playlistId", 0L);
                    // A positive count from addToPlaylist counts as success and triggers the toast
                    // and broadcast; zero or less shows the failure toast.
                    if (PlaylistUtils.addToPlaylist(activity, MusicDialogs.toIdArray(songs), playlistId) > 0) {
                        ToastHelper.show(activity, 2131887351);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    } else {
                        ToastHelper.show(activity, 2131886949);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Does nothing unless position is a valid index into songs. Item 2 (remove from the current
     * playlist) appears only when sourceType is 1 and playlistId is neither of the two negative
     * ids.
     */
    public static void showQueueSongMenu(final Activity activity, View anchor, final List<Song> songs, final int position, final long playlistId, final int sourceType) {
        if (!isClickAllowed() || activity == null || anchor == null || songs == null || position < 0 || position >= songs.size()) {
            return;
        }

        final Song song = songs.get(position);
        final boolean isNetSong = MusicKind.isOnline(song);
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenu().add(0, 0, 0, 2131887532);
        addPlaylistItems(activity, popupMenu.getMenu().addSubMenu(0, 1, 0, 2131886121));
        if (sourceType == 1 && playlistId != -10000001L && playlistId != -10000002L) {
            popupMenu.getMenu().add(0, 2, 0, 2131887611);
        }
        if (!isNetSong) {
            popupMenu.getMenu().add(0, 3, 0, 2131886150);
            popupMenu.getMenu().add(0, 4, 0, 2131887299);
            popupMenu.getMenu().add(0, 5, 0, 2131887722);
        }
        popupMenu.getMenu().add(0, 6, 0, 2131886646);
        if (!isNetSong) {
            popupMenu.getMenu().add(0, 7, 0, 2131886629);
        }
        popupMenu.getMenu().add(0, 8, 0, 2131887741);

        try {
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == 0) {
                    // Tapping Play on the song that is already current toggles play and pause
                    // instead of restarting the list at position.
                    if (isSameSong(PlayerController.getCurrentSong(), song)) {
                        PlayerController.playOrPause();
                    } else {
                        PlayerController.playList(songs, position);
                    }
                } else if (id == 101) {
                    List<Song> list = new ArrayList<Song>();
                    list.add(song);
                    // The listener does nothing, just like EmptyDoneCallback.
                    CreatePlaylistDialog.newInstanceForList(activity, list, new CreatePlaylistDialog.Listener() {
                        public void onFinished() {
                        }
                    }).show();
                } else if (id == 102) {
                    PlayerController.addToQueue(song);
                    ToastHelper.show(activity, 2131886124);
                } else if (id == 103) {
                    long targetPlaylistId = item.getIntent().getLongExtra("playlistId", 0L);
                    List<Song> list = new ArrayList<Song>();
                    list.add(song);
                    if (MediaListLoader.indexOfMedia(activity, list, targetPlaylistId) > 0) {
                        ToastHelper.show(activity, 2131887351);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    } else {
                        ToastHelper.show(activity, 2131886949);
                    }
                } else if (id == 2) {
                    // Only a positive removal count gives feedback and a broadcast; otherwise
                    // nothing visible happens.
                    if (PlaylistUtils.removeSongFromPlaylist(activity, song.getId(), playlistId) > 0) {
                        ToastHelper.show(activity, 2131887613);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    }
                } else if (id == 3) {
                    SongMenuDialog.newInstance(activity, song).show();
                } else if (id == 4) {
                    BannerAds.showInterstitial(activity, () -> {
                        if (PlayerController.isPlaying()) {
                            PlayerController.playOrPause();
                        }
                        CutterActivity.companion.start(activity, song.getTitle(), song.getPath());
                    });
                } else if (id == 5) {
                    RingtoneHelper.setRingtone(activity, song.getId());
                } else if (id == 6) {
                    if (isNetSong) {
                        NetSongInfoActivity.Companion.launch(activity, song);
                    } else {
                        SongInfoDialog.newInstance(activity, song).show();
                    }
                } else if (id == 7) {
                    MusicDialogs.deleteSong(activity, song);
                } else if (id == 8) {
                    if (isNetSong) {
                        shareSong(activity, song);
                    } else {
                        ShareUtils.shareFile(activity, song.getPath());
                    }
                }
                return true;
            }
        });
    }
}
