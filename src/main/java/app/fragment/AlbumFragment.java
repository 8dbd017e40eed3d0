/*
 * Fills the shared group-list tab with albums from MediaStoreHelper, shown through
 * PlaylistAdapter. A tap opens PlaylistFragment for that album's title and id. The row menu opens
 * the multi-song menu for that album's songs.
 */
package app.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.PlaylistAdapter;
import app.db.MusicListLoader;
import app.edit.SongMenus;
import app.music.artwork.MediaStoreHelper;
import app.musicplayer.support.SettingsStore;
import com.fenvaro.musicplayer8.R;
import kx.music.equalizer.player.MainActivity;
import model.Album;

/**
 * The library's albums in the chosen order; opening one lists its songs.
 */
public class AlbumFragment extends GroupListFragment<Album> {
    public AlbumFragment() {
        // Sort kind 2 is what SortDialog receives from the sort button, and the action string is
        // the broadcast that reloads this tab.
        super(R.string.string080618__163, "kx.music.equalizer.player.UPDATE_ALBUM_SORT", 2);
    }

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), groups);
        adapter.setListener(new PlaylistAdapter.PlaylistActionListener() {
            @Override
            public void onItemClick(int position) {
                Album album = groups.get(position);
                ((MainActivity) getActivity()).openFragment(PlaylistFragment.newPlaylistInstance(album.getTitle(), album.getId(), 3));
            }

            @Override
            public void onMoreClick(int position, View anchor) {
                // The album's songs are queried when the menu is opened, not kept with the row.
                SongMenus.showMultiSongMenu(getActivity(), anchor, MusicListLoader.getSongsByAlbum(getActivity(), groups.get(position).getId()));
            }
        });
        return adapter;
    }

    @Override
    protected List<Album> loadGroups() {
        // The album order is read from SettingsStore on each load, so a reload after the broadcast
        // picks up the new order.
        return MediaStoreHelper.getAlbums(getActivity(), SettingsStore.getInstance().getAlbumSort());
    }
}
