/*
 * Shows the playlists in a recycler and swaps to an empty view when none load. It reloads the list
 * in the background whenever the activity receives one of three broadcast actions. bindViews
 * builds an empty list shared with the adapter, starts the first load, wires the row callbacks and
 * registers the receiver. onDestroy unregisters it. A row tap opens the playlist's page once an
 * interstitial closes. The more button opens a menu for that playlist, and a long press opens the
 * bulk selection screen for it.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.R;
import kx.music.equalizer.player.MainActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ui.base.ClickableFragment;
import app.adapter.TrackAdapter;
import app.edit.SongMenus;
import app.musicplayer.support.BannerAds;
import app.resources2.IntentActions;
import app.store.MediaListLoader;
import model.Playlist2;

public class PlaylistsFragment extends ClickableFragment {

    private ViewGroup contentContainer;
    private AppBarLayout appBar;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;

    private TrackAdapter playlistAdapter;
    private List playlists;

    /**
     * Each of the three actions starts its own new load task. Earlier tasks keep running, so
     * whichever finishes last decides what the list shows.
     */
    private BroadcastReceiver playlistChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) {
                new PlaylistsLoadTask(PlaylistsFragment.this).execute(new Void[0]);
            } else if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) {
                new PlaylistsLoadTask(PlaylistsFragment.this).execute(new Void[0]);
            } else if (IntentActions.ACTION.equals(action)) {
                new PlaylistsLoadTask(PlaylistsFragment.this).execute(new Void[0]);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void bindViews(View root) {
        contentContainer = root.findViewById(R.id.content_container);
        appBar = root.findViewById(R.id.app_bar);
        // The app bar is hidden, so this list shows no header of its own.
        appBar.setVisibility(View.GONE);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyContainer = root.findViewById(R.id.empty_container);

        // The same list instance is given to the adapter, and the load task refills it in place.
        playlists = new ArrayList();
        playlistAdapter = new TrackAdapter(getActivity(), playlists);
        recyclerView.setAdapter(playlistAdapter);
        new PlaylistsLoadTask(this).execute(new Void[0]);
        setupListeners();
        // Registered after the first load starts. Any later broadcast triggers another load.
        registerReceiver4();
    }

    private void setupListeners() {
        playlistAdapter.setListener(new TrackAdapter.TrackActionListener() {
            @Override
            public void onItemClick(int position) {
                // Opening waits for the interstitial callback and happens only when getActivity() is a
                // MainActivity. Otherwise the tap does nothing.
                BannerAds.showInterstitial(getActivity(), new BannerAds.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).openFragment(
                                    PlaylistFragment.newPlaylistInstance(
                                            ((Playlist2) playlists.get(position)).getName(),
                                            ((Playlist2) playlists.get(position)).getId(),
                                            1));
                        }
                    }
                });
            }

            @Override
            public void onMoreClick(int position, View anchor) {
                // The name and id come from the row at the tapped position in the shared list.
                SongMenus.showPlaylistMenu(getActivity(), anchor,
                        ((Playlist2) playlists.get(position)).getName(),
                        ((Playlist2) playlists.get(position)).getId());
            }

            @Override
            public void onItemLongClick(int position) {
                // Only the playlist id is passed. The bulk screen loads its own rows and
                // preselects the one matching this id.
                PlaylistSongsFragment dialogFragment = PlaylistSongsFragment.newInstance(
                        ((Playlist2) playlists.get(position)).getId());
                // Shown through the parent fragment manager under a fixed tag.
                dialogFragment.show(getParentFragmentManager(),
                        "PlaylistBulkDialogFragment");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, and a null activity throws as well. Both cases end in the catch and are only
        // logged.
        try {
            getActivity().unregisterReceiver(playlistChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver4() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        filter.addAction(IntentActions.ACTION);
        // Below API 33 the two-argument overload is used. From 33 onward, the call passes an
        // explicit RECEIVER_EXPORTED flag.
        if (Build.VERSION.SDK_INT < 33) {
            getActivity().registerReceiver(playlistChangeReceiver, filter);
        } else {
            getActivity().registerReceiver(playlistChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    public static PlaylistsFragment newInstance() {
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private static class PlaylistsLoadTask extends AsyncTask {
        /**
         * A weak reference lets the fragment be collected mid-load. Each step re-reads it and
         * stops if it is gone.
         */
        private WeakReference fragmentRef;

        public PlaylistsLoadTask(PlaylistsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        protected List loadPlaylists(Void... voids) {
            PlaylistsFragment fragment = (PlaylistsFragment) fragmentRef.get();
            // A null return here is handled like an empty result: the empty view is shown.
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            return MediaListLoader.loadMediaList(fragment.getActivity(), true);
        }

        protected void onPlaylistsLoaded(List loadedPlaylists) {
            super.onPostExecute(loadedPlaylists);
            PlaylistsFragment fragment = (PlaylistsFragment) fragmentRef.get();
            if (fragment == null) return;

            // If either container is missing, the result is dropped without touching the list or
            // its visibility.
            if (fragment.contentContainer == null || fragment.emptyContainer == null) {
                return;
            }

            // A null or empty result hides the content and shows the empty view, but leaves any
            // previous rows in the list.
            if (loadedPlaylists != null && loadedPlaylists.size() > 0) {
                fragment.contentContainer.setVisibility(View.VISIBLE);
                fragment.emptyContainer.setVisibility(View.GONE);
                // The list is cleared and refilled rather than reassigned, so the adapter keeps
                // seeing the same object.
                if (fragment.playlists == null) {
                    fragment.playlists = new ArrayList();
                } else {
                    fragment.playlists.clear();
                }
                fragment.playlists.addAll(loadedPlaylists);
                if (fragment.playlistAdapter != null) {
                    fragment.playlistAdapter.notifyDataSetChanged();
                }
            } else {
                fragment.contentContainer.setVisibility(View.GONE);
                fragment.emptyContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPlaylists((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onPlaylistsLoaded((List) object);
        }
    }
}
