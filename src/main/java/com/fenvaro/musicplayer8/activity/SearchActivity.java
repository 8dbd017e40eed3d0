/*
 * Lists search results in two modes picked from the launching intent. With a name, it searches
 * songs, playlists and albums for that text; with a type of 2 or 3 and an id, it lists the songs
 * of that playlist or album. setupViews wires an adapter to the results list and starts
 * SearchLoadTask, which runs the queries off the main thread and then refills that same list in
 * place. Tapping a song plays or pauses it, while tapping a playlist or album opens another
 * SearchActivity in type-and-id mode, so these screens can stack.
 */
package com.fenvaro.musicplayer8.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.adapter.SearchResultAdapter;
import app.mediasession.PlayerController;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;
import com.google.android.gms.ads.AdView;

import model.Album;
import model.Playlist2;
import model.Song;
import lib.music.player.util.ActionHelper;
import lib.music.player.util.query.AlbumQuery;
import lib.music.player.util.query.PlaylistQuery;
import lib.music.player.util.query.SongQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.pro.R;

public class SearchActivity extends BaseActivity {
    private SearchToolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * 0 means a text search, and 2 and 3 mean playlist and album song lists, matching the types
     * the click handler passes to openWithTypeAndId. Any other value yields an empty list.
     */
    private int searchType = 0;
    /**
     * -1 when no id was passed; only read in modes 2 and 3.
     */
    private long searchId = -1;
    private String searchName;
    private List<Object> results;
    private SearchResultAdapter adapter;
    private FrameLayout adContainer;
    private AdView adView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onViewClick(View v, int position) { }

    @Override
    protected void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_playlist);
        emptyLayout = findViewById(R.id.emptyLayout);

        toolbar.setTitle(getResources().getString(R.string.search_music));
        // The adapter keeps this list, so later loads must change its contents rather than assign
        // a new list.
        results = new ArrayList<>();
        adapter = new SearchResultAdapter(this, results);
        recyclerView.setAdapter(adapter);
        new SearchLoadTask(this).execute();

        setupListeners();
    }

    /**
     * type should be 2 for a playlist or 3 for an album; any other non-zero value shows the empty
     * view.
     */
    public static void openWithTypeAndId(Context context, int type, long id) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Leaves type at its default of 0, so the screen runs a text search for name.
     */
    public static void openWithName(Context context, String name) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate runs; a missing extra leaves type 0, id -1 and a
        // null name.
        Intent intent = getIntent();
        if (intent != null) {
            searchName = intent.getStringExtra("name");
            searchType = intent.getIntExtra("type", 0);
            searchId = intent.getLongExtra("id", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toolbar != null) {
            toolbar.stopGiftAnimation();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    // ***************************** Listener ***********************************
    private void setupListeners() {
        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // View types 0, 1 and 2 line up with the Song, Playlist2 and Album items the load
                // task adds, so each branch casts the item to match.
                if (adapter.getItemViewType(position) == 0) {
                    final Song song = (Song)results.get(position);
                    // Tapping the song already loaded in the player toggles playback instead of
                    // restarting it. Any other song replaces the queue with a one-song list
                    // started at index 0.
                    if (equalsSongEqualed(song)) {
                        PlayerController.playOrPause();
                    } else {
                        List<Song> list = new ArrayList<>();
                        list.add(song);
                        PlayerController.play(list, 0);
                    }
                } else if (adapter.getItemViewType(position) == 1) {
                    ActionHelper.perform(new ActionHelper.Callback() {
                        @Override
                        public void onAction() {
                            final Playlist2 playlist = (Playlist2)results.get(position);
                            SearchActivity.openWithTypeAndId(SearchActivity.this, 2, playlist.getId());
                        }
                    });
                } else if (adapter.getItemViewType(position) == 2) {
                    ActionHelper.perform(new ActionHelper.Callback() {
                        @Override
                        public void onAction() {
                            final Album album = (Album)results.get(position);
                            SearchActivity.openWithTypeAndId(SearchActivity.this, 3, album.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Matches by id only, and returns false when nothing is loaded in the player.
     */
    private boolean equalsSongEqualed(Song anotherSong) {
        return PlayerController.getCurrentSong() != null
                && PlayerController.getCurrentSong().getId() == anotherSong.getId();
    }

    /**
     * Holds the activity weakly so a finished activity can be collected while the query runs; each
     * step rechecks the reference and stops once it is gone.
     */
    private static class SearchLoadTask extends AsyncTask<Void, Void, List<Object>> {
        private WeakReference activityRef;

        public SearchLoadTask(SearchActivity searchActivity) {
            activityRef = new WeakReference(searchActivity);
        }

        @Override
        protected List<Object> doInBackground(Void... voids) {
            SearchActivity searchActivity = (SearchActivity)activityRef.get();
            if (searchActivity == null) {
                return null;
            }
            List<Object> list = new ArrayList<>();
            // In text-search mode songs come first, then playlists, then albums, and an empty
            // group adds nothing.
            if (searchActivity.searchType == 0) {
                List<Song> songs = SongQuery.search(searchActivity, searchActivity.searchName);
                List<Playlist2> playlists = PlaylistQuery.search(searchActivity, searchActivity.searchName);
                List<Album> albums = AlbumQuery.search(searchActivity, searchActivity.searchName);
                if (!songs.isEmpty()) {
                    list.addAll(songs);
                }
                if (!playlists.isEmpty()) {
                    list.addAll(playlists);
                }
                if (!albums.isEmpty()) {
                    list.addAll(albums);
                }
            } else if (searchActivity.searchType == 2) {
                list.addAll(PlaylistQuery.getSongs(searchActivity, searchActivity.searchId));
            } else if (searchActivity.searchType == 3) {
                list.addAll(AlbumQuery.getSongs(searchActivity, searchActivity.searchId));
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            super.onPostExecute(result);
            SearchActivity searchActivity = (SearchActivity) activityRef.get();
            if (searchActivity == null) {
                return;
            }
            if (searchActivity.recyclerView == null || searchActivity.emptyLayout== null) {
                return;
            }
            // A null or empty result hides the list and shows the empty layout, leaving the old
            // contents of results as they were.
            if (result != null && result.size() > 0) {
                searchActivity.recyclerView.setVisibility(View.VISIBLE);
                searchActivity.emptyLayout.setVisibility(View.GONE);

                if (searchActivity.results == null) {
                    searchActivity.results = new ArrayList<>();
                } else {
                    // Clearing and refilling the shared list keeps the adapter pointed at the
                    // current data before notifyDataSetChanged redraws it.
                    searchActivity.results.clear();
                }

                searchActivity.results.addAll(result);
                if (searchActivity.adapter != null) {
                    searchActivity.adapter.notifyDataSetChanged();
                }
            } else {
                searchActivity.recyclerView.setVisibility(View.GONE);
                searchActivity.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
