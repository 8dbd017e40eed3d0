package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.PlaylistAdapter;
import app.db.MusicListLoader;
import app.dialog.SortDialog;
import app.edit.SongMenus;
import app.music.artwork.MediaStoreHelper;
import app.musicplayer.support.SettingsStore;
import com.fenvaro.musicplayer8.R;
import kx.music.equalizer.player.MainActivity;
import model.Album;
import ui.base.ClickableFragment;

/**
 * The library's albums in the chosen order; opening one lists its songs.
 */
public class AlbumFragment extends ClickableFragment {
    private final List<Album> albums = new ArrayList<>();
    private PlaylistAdapter adapter;
    private TextView titleText;
    private View content;
    private View empty;

    private final BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void bindViews(View view) {
        titleText = view.findViewById(R.id.tv_title);
        content = view.findViewById(R.id.content_container);
        empty = view.findViewById(R.id.empty_container);
        adapter = new PlaylistAdapter(getActivity(), albums);
        ((RecyclerView) view.findViewById(R.id.recycler_view)).setAdapter(adapter);
        adapter.setListener(new PlaylistAdapter.PlaylistActionListener() {
            @Override
            public void onItemClick(int position) {
                Album album = albums.get(position);
                ((MainActivity) getActivity()).openFragment(PlaylistFragment.newPlaylistInstance(album.getTitle(), album.getId(), 3));
            }

            @Override
            public void onMoreClick(int position, View anchor) {
                SongMenus.showMultiSongMenu(getActivity(), anchor, MusicListLoader.getSongsByAlbum(getActivity(), albums.get(position).getId()));
            }
        });
        setClickListeners(view.findViewById(R.id.iv_action));
        ContextCompat.registerReceiver(getActivity(), sortReceiver,
                new IntentFilter("kx.music.equalizer.player.UPDATE_ALBUM_SORT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        load();
    }

    private void load() {
        albums.clear();
        albums.addAll(MediaStoreHelper.getAlbums(getActivity(), SettingsStore.getInstance().getAlbumSort()));
        adapter.notifyDataSetChanged();
        titleText.setText(getString(R.string.string080618__163) + "(" + albums.size() + ")");
        content.setVisibility(albums.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewClicked(View view, int id) {
        new SortDialog(getActivity(), 2).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(sortReceiver);
    }
}
