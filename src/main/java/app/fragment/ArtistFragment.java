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

import app.adapter.AlbumAdapter;
import app.db.MusicListLoader;
import app.dialog.SortDialog;
import app.edit.SongMenus;
import app.music.artwork.MediaStoreHelper;
import app.musicplayer.support.SettingsStore;
import com.fenvaro.musicplayer8.R;
import kx.music.equalizer.player.MainActivity;
import model.Artist;
import ui.base.ClickableFragment;

/**
 * The library's artists in the chosen order; opening one lists their songs.
 */
public class ArtistFragment extends ClickableFragment {
    private final List<Artist> artists = new ArrayList<>();
    private AlbumAdapter adapter;
    private TextView titleText;
    private View content;
    private View empty;

    private final BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    public static ArtistFragment newInstance() {
        return new ArtistFragment();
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
        adapter = new AlbumAdapter(getActivity(), artists);
        ((RecyclerView) view.findViewById(R.id.recycler_view)).setAdapter(adapter);
        adapter.setListener(new AlbumAdapter.AlbumActionListener() {
            @Override
            public void onItemClick(int position) {
                Artist artist = artists.get(position);
                ((MainActivity) getActivity()).openFragment(PlaylistFragment.newPlaylistInstance(artist.getName(), artist.getId(), 2));
            }

            @Override
            public void onMoreClick(int position, View anchor) {
                SongMenus.showMultiSongMenu(getActivity(), anchor, MusicListLoader.getSongsByArtist(getActivity(), artists.get(position).getId()));
            }
        });
        setClickListeners(view.findViewById(R.id.iv_action));
        ContextCompat.registerReceiver(getActivity(), sortReceiver,
                new IntentFilter("kx.music.equalizer.player.UPDATE_ARTIST_SORT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        load();
    }

    private void load() {
        artists.clear();
        artists.addAll(MediaStoreHelper.getArtists(getActivity(), SettingsStore.getInstance().getArtistSort()));
        adapter.notifyDataSetChanged();
        titleText.setText(getString(R.string.string080618__142) + "(" + artists.size() + ")");
        content.setVisibility(artists.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(artists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewClicked(View view, int id) {
        new SortDialog(getActivity(), 1).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(sortReceiver);
    }
}
