/*
 * Lets the user tick songs and add them to the playlist whose id arrives in the arguments.
 * onCreate reads playlistId, and initView builds a CheckableTrackAdapter over an empty list and
 * starts PlaylistLoadTask. The task loads entries off the main thread through MediaListLoader and
 * refills that same list in onPostExecute. The toolbar's first menu button adds the checked tracks
 * through PlaylistUtils, shows a toast with the outcome, broadcasts a playlist update and closes.
 * The select-all row and each item click keep the select-all box and the title's "(n)" count
 * current.
 */
package app.fragment;

import app.base.BaseFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CheckableTrackAdapter;
import app.db.PlaylistUtils;
import app.edit.MusicDialogs;
import app.store.MediaListLoader;
import utils.ToastHelper;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaylistSongsFragment2 extends BaseFragment {

    private LinearLayout songsLayout;
    private LinearLayout emptyLayout;
    private RecyclerView songList;
    private SearchToolbar toolbar;
    private List songs;
    private CheckableTrackAdapter adapter;
    private LinearLayout selectAllLayout;
    private CheckBox selectAllCheck;
    /**
     * Stays -1 when there are no arguments; with arguments but no "playlistId" key, getLong
     * returns 0.
     */
    private long playlistId = -1;

    /**
     * The select-all box shows whether every track is checked, and the title shows the checked
     * count, e.g. three ticked tracks append "(3)".
     */
    private void updateSelection() {
        selectAllCheck.setChecked(adapter.isAllChecked());
        toolbar.setTitle(getResources().getString(2131887712) + "(" + adapter.getCheckedTracks().size() + ")");
    }

    private void setupToolbar() {
        setClickListeners(selectAllLayout);
        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onMenu1Click(View view) {
                List ss = adapter.getCheckedTracks();
                // A null or empty selection only shows a toast and keeps the screen open.
                if (ss != null && !ss.isEmpty()) {
                    // Any result above 0 counts as success.
                    if (PlaylistUtils.addToPlaylist(getActivity(), MusicDialogs.toIdArray(ss), playlistId) > 0) {
                        ToastHelper.show(getActivity(), 2131887351);
                    } else {
                        ToastHelper.show(getActivity(), 2131886949);
                    }
                    // Sent whether or not anything was added, and the screen closes in both cases.
                    getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    dismiss();
                }else {
                    ToastHelper.show(getActivity(), 2131887461);
                }
            }
        });
        adapter.setListener(new CheckableTrackAdapter.OnSelectionChangeListener() {
            @Override
            public void onItemClick(int position) {
                updateSelection();
            }
        });
    }


    public static PlaylistSongsFragment2 newInstance(long playlistId) {
        PlaylistSongsFragment2 fragment = new PlaylistSongsFragment2();
        Bundle bundle = new Bundle();
        bundle.putLong("playlistId", playlistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return 2131493004;
    }

    @Override
    public void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        songsLayout = view.findViewById(R.id.lo_table);
        emptyLayout = view.findViewById(R.id.lo_empty);
        songList = view.findViewById(R.id.rv_queue);
        selectAllLayout = view.findViewById(R.id.ll_select_all);
        selectAllCheck = view.findViewById(R.id.cb_select_all);

        // The title starts with a count of zero because nothing is checked yet.
        toolbar.setTitle(getResources().getString(2131887712) + "(0" + ")");
        toolbar.setMenuBtn1(2131231150);

        songs = new ArrayList<>();
        adapter = new CheckableTrackAdapter(getActivity(), songs);
        songList.setAdapter(adapter);

        // Started after the adapter is attached, so the result only has to refill songs and notify
        // the adapter.
        new PlaylistLoadTask(this).execute();
        setupToolbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            playlistId = args.getLong("playlistId");
        }
    }

    @Override
    public void onViewClick(View v, int viewId) {
        if (viewId == R.id.ll_select_all) {
            adapter.toggleSelectAll();
            updateSelection();
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Static, so it has no implicit reference to the fragment; it reaches the fragment only
     * through the WeakReference. Each stage checks that reference and gives up quietly when the
     * fragment is gone.
     */
    private static class PlaylistLoadTask extends AsyncTask<Void, Void, List> {
        private WeakReference<PlaylistSongsFragment2> activityRef;

        public PlaylistLoadTask(PlaylistSongsFragment2 fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        protected List doInBackground(Void... params) {
            PlaylistSongsFragment2 fragment = activityRef.get();
            // Returns null when the fragment or its activity is gone; onPostExecute then shows the
            // empty layout.
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }

            List playlistSongs = MediaListLoader.loadPlaylistEntries(fragment.getActivity(), fragment.playlistId);
            return playlistSongs;
        }

        @Override
        protected void onPostExecute(List songs) {
            super.onPostExecute(songs);
            PlaylistSongsFragment2 fragment = activityRef.get();
            // Stops without changing anything if the fragment or either layout is unset.
            if (fragment == null || fragment.songsLayout == null) {
                return;
            }
            if (fragment.emptyLayout == null) {
                return;
            }
            // A non-empty result shows the table and refills the list the adapter already holds. A
            // null or empty result shows the empty layout and leaves the list as it was.
            if (songs != null && songs.size() > 0) {
                fragment.songsLayout.setVisibility(View.VISIBLE);
                fragment.emptyLayout.setVisibility(View.GONE);

                if (fragment.songs == null) {
                    fragment.songs = new ArrayList<>();
                } else {
                    fragment.songs.clear();
                }
                fragment.songs.addAll(songs);
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            } else {
                fragment.songsLayout.setVisibility(View.GONE);
                fragment.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
