/*
 * Lists the user's playlists. On a tap it adds the songs given to newInstance to the tapped
 * playlist by id, shows whether that worked, and closes. The callback runs after either outcome
 * and before dismiss.
 */
package app.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SongAdapter;
import app.base.BaseFragment;
import app.db.PlaylistUtils;
import app.edit.MusicDialogs;
import app.store.MediaListLoader;
import kx.music.equalizer.player.pro.R;
import model.Playlist2;
import model.Song;
import utils.ToastHelper;

/**
 * Picks the playlist that the given songs are added to.
 */
public class PlaylistAddDialog extends BaseFragment {
    private List<Song> songs = new ArrayList<>();
    private AddDialogCallback callback;

    public interface AddDialogCallback {
        void onFinished();
    }

    public static PlaylistAddDialog newInstance(List<Song> songs) {
        PlaylistAddDialog dialog = new PlaylistAddDialog();
        // The list reference is kept as given, and the song ids are read from it only when a
        // playlist is tapped.
        dialog.songs = songs;
        return dialog;
    }

    public PlaylistAddDialog setCallback(AddDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_playlist_add;
    }

    @Override
    public void initView(View view) {
        List<Playlist2> playlists = MediaListLoader.loadMediaList(getActivity(), false);
        SongAdapter adapter = new SongAdapter(getActivity(), playlists);
        adapter.setListener(position -> {
            // A count above zero counts as success. Zero or less shows the failure toast and sends
            // no broadcast.
            if (PlaylistUtils.addToPlaylist(getActivity(), MusicDialogs.toIdArray(songs), playlists.get(position).getId()) > 0) {
                ToastHelper.show(getActivity(), R.string.added_to_playlist);
                // Broadcasts the playlist update action so that screens listening for it can
                // reload.
                getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
            } else {
                ToastHelper.show(getActivity(), R.string.add_to_playlist_failed);
            }
            if (callback != null) {
                callback.onFinished();
            }
            dismiss();
        });
        ((RecyclerView) view.findViewById(R.id.recycler_view)).setAdapter(adapter);
    }
}
