/*
 * Fills the shared group-list tab with artists from MediaStoreHelper, shown through AlbumAdapter.
 * A tap opens PlaylistFragment for that artist's name and id. The row menu offers the multi-song
 * menu for all songs by that artist.
 */
package app.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.AlbumAdapter;
import app.db.MusicListLoader;
import app.edit.SongMenus;
import app.music.artwork.MediaStoreHelper;
import app.musicplayer.support.SettingsStore;
import com.fenvaro.musicplayer8.R;
import kx.music.equalizer.player.MainActivity;
import model.Artist;

/**
 * The library's artists in the chosen order; opening one lists their songs.
 */
public class ArtistFragment extends GroupListFragment<Artist> {
    public ArtistFragment() {
        // Sort kind 1 goes to SortDialog when the sort button is pressed, and the action string is
        // the broadcast that makes this tab load again.
        super(R.string.string080618__142, "kx.music.equalizer.player.UPDATE_ARTIST_SORT", 1);
    }

    public static ArtistFragment newInstance() {
        return new ArtistFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        AlbumAdapter adapter = new AlbumAdapter(getActivity(), groups);
        adapter.setListener(new AlbumAdapter.AlbumActionListener() {
            @Override
            public void onItemClick(int position) {
                Artist artist = groups.get(position);
                ((MainActivity) getActivity()).openFragment(PlaylistFragment.newPlaylistInstance(artist.getName(), artist.getId(), 2));
            }

            @Override
            public void onMoreClick(int position, View anchor) {
                // The artist's songs are looked up by id only when this menu is opened.
                SongMenus.showMultiSongMenu(getActivity(), anchor, MusicListLoader.getSongsByArtist(getActivity(), groups.get(position).getId()));
            }
        });
        return adapter;
    }

    @Override
    protected List<Artist> loadGroups() {
        // Reads the artist order on every load, so a reload after the broadcast uses the newly
        // chosen order.
        return MediaStoreHelper.getArtists(getActivity(), SettingsStore.getInstance().getArtistSort());
    }
}
