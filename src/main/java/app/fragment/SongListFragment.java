/*
 * Shows a sortable list of entries, each with a name and a path, along with a collapsing header, a
 * title counter and a letter index for jumping through the list. bindViews finds the views, binds
 * an empty shared list to the adapter and starts a background load. It then wires clicks, scroll
 * tracking and the letter index, and registers a receiver that reloads on three broadcast actions.
 * While the user scrolls, the index is shown and the first visible row's letter is highlighted. A
 * main-looper handler hides the index one second after it was last shown. onDestroy unregisters
 * the receiver and clears the handler's pending work.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.letterindex.LetterIndexView;
import com.fenvaro.musicplayer8.R;
import kx.music.equalizer.player.MainActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ui.base.ClickableFragment;
import letters.LetterIndexUtils;
import app.adapter.ArtistAdapter;
import app.db.MusicListLoader;
import app.dialog.SortDialog;
import app.edit.SongMenus;
import app.musicplayer.support.AppBarScrollHelper;
import app.musicplayer.support.BannerAds;
import app.musicplayer.support.SettingsStore;
import app.resources2.IntentActions;
import model.Playlist;

public class SongListFragment extends ClickableFragment {

    private ViewGroup contentContainer;
    private AppBarLayout appBar;
    private TextView titleText;
    private ImageView actionButton;
    private RecyclerView recyclerView;
    private LetterIndexView letterIndex;
    /**
     * Shown in place of contentContainer whenever a load returns no rows.
     */
    private LinearLayout emptyContainer;

    private ImageView emptyImage;
    private TextView emptyText;

    private ArtistAdapter songAdapter;
    /**
     * Shared with the adapter by reference. Every callback reads rows from it by adapter position.
     */
    private List songs;

    /**
     * Bound to the main looper, so the posted hide runnable can touch views.
     */
    private SongListHandler handler;
    // Hides the letter index again after a short idle time
    private Runnable hideLetterRunnable = new Runnable() {
        @Override
        public void run() {
            if (letterIndex != null) {
                letterIndex.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Deletion, the shared action and a change of sort order each trigger a full reload. Each
     * reload also rebuilds the letter list under the current sort type.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) {
                new SongLoadTask(SongListFragment.this).execute(new Void[0]);
            } else if (IntentActions.ACTION.equals(action)) {
                new SongLoadTask(SongListFragment.this).execute(new Void[0]);
            } else if ("kx.music.equalizer.player.UPDATE_FOLDER_SORT".equals(action)) {
                new SongLoadTask(SongListFragment.this).execute(new Void[0]);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void bindViews(View root) {
        // Created first, so showLetterIndex finds a handler once the scroll listeners begin
        // firing.
        handler = new SongListHandler(this);
        contentContainer = root.findViewById(R.id.content_container);
        appBar = root.findViewById(R.id.app_bar);
        titleText = root.findViewById(R.id.tv_title);
        actionButton = root.findViewById(R.id.iv_action);
        recyclerView = root.findViewById(R.id.recycler_view);
        letterIndex = root.findViewById(R.id.letter_index);
        emptyContainer = root.findViewById(R.id.empty_container);
        emptyImage = root.findViewById(R.id.iv_empty_icon);
        emptyText = root.findViewById(R.id.tv_empty_hint);

        // setupViews must run before setupListeners, because setupListeners dereferences the
        // songAdapter created there.
        setupViews();
        setupListeners();
        registerReceiver2();
    }

    private void setupViews() {
        emptyImage.setImageResource(R.drawable.empty_songlist);
        emptyText.setText(R.string.sd_al);
        songs = new ArrayList<>();
        songAdapter = new ArtistAdapter(getActivity(), songs);
        recyclerView.setAdapter(songAdapter);
        new SongLoadTask(this).execute(new Void[0]);
        // Runs right after the load has only been started, so the title shows (0) here.
        // onSongsLoaded later rewrites it with the real count, for example (12) for twelve rows.
        titleText.setText(getActivity().getResources().getString(R.string.string080618__9) + "(" + songs.size() + ")");
    }

    private void setupListeners() {
        // Only the action button routes to onViewClicked, where it opens the sort dialog.
        setClickListeners(actionButton);
        songAdapter.setListener(new ArtistAdapter.ArtistActionListener() {
            @Override
            public void onItemClick(int position) {
                // Navigation waits for the interstitial callback and happens only when getActivity() is a
                // MainActivity. Otherwise the click does nothing.
                BannerAds.showInterstitial(getActivity(), new BannerAds.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).openFragment(
                                    PlaylistFragment.newPathInstance(
                                            ((Playlist) songs.get(position)).getName(),
                                            ((Playlist) songs.get(position)).getPath()));
                        }
                    }
                });
            }

            @Override
            public void onMoreClick(int position, View anchor) {
                // The tracks for the row's path are fetched inside this click handler, and the
                // whole list is handed to the menu.
                List track = MusicListLoader.getSongsByPlaylist(getActivity(), ((Playlist) songs.get(position)).getPath());
                SongMenus.showMultiSongMenu(getActivity(), anchor, track);
            }
        });

        // The shared helper links list scrolling to the app bar. The listener added next runs
        // alongside it.
        AppBarScrollHelper.attachScrollListener(recyclerView, appBar);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both show the index. Reaching idle does not hide it
                // directly; the delayed runnable does.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    showLetterIndex();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any exception here, such as an index out of range while the list is empty, is
                // swallowed, and the highlighted letter keeps its previous value.
                try {
                    int firstPos = LetterIndexUtils.findFirstVisiblePosition(recyclerView);
                    Playlist song = (Playlist) songs.get(firstPos);
                    // The letter is derived under the current sort type, so the same row can map
                    // to different letters under different sorts.
                    int sortType = SettingsStore.getInstance().getSortType();
                    char letter = LetterIndexUtils.getSortLetter(song, sortType);
                    letterIndex.setCurrentLetter(letter);
                } catch (Exception ignored) {
                }
            }
        });

        letterIndex.setOnLetterCallback(new LetterIndexView.OnLetterCallback() {
            @Override
            public void onLetterSelected(char letter) {
                // The letter is mapped to a position using the same sort type the letter list was
                // built with, keeping taps and highlights consistent.
                int index = LetterIndexUtils.findPositionForLetter(
                        songs, letter, SettingsStore.getInstance().getSortType());
                LetterIndexUtils.scrollToPosition(recyclerView, index);
            }

            @Override
            public void onIndexTouched() {
                // Touching the index collapses the app bar at once, without animation, and
                // restarts the hide timer.
                appBar.setExpanded(false, false);
                showLetterIndex();
            }
        });
    }

    @Override
    public void onViewClicked(View view, int id) {
        if (id == R.id.iv_action) {
            new SortDialog(getActivity(), 4).show();
        }
    }

    private void showLetterIndex() {
        // Removes any pending hide and reposts it, so the index stays visible until one second
        // after the last call. For example, calls at 0 ms and 700 ms hide it at 1700 ms. With a
        // null handler, the index is shown but never hidden automatically.
        letterIndex.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeCallbacks(hideLetterRunnable);
            handler.postDelayed(hideLetterRunnable, 1000);
        }
    }

    private void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        filter.addAction(IntentActions.ACTION);
        filter.addAction("kx.music.equalizer.player.UPDATE_FOLDER_SORT");
        // Below API 33 the two-argument overload is used. From 33 onward, the call passes an
        // explicit RECEIVER_EXPORTED flag.
        if (Build.VERSION.SDK_INT < 33) {
            getActivity().registerReceiver(songChangeReceiver, filter);
        } else {
            getActivity().registerReceiver(songChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    public static SongListFragment newInstance() {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private static class SongListHandler extends Handler {
        private WeakReference fragmentRef;

        public SongListHandler(SongListFragment fragment) {
            // Bound to the main looper whatever thread creates it.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SongListFragment fragment = (SongListFragment) fragmentRef.get();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A receiver that was never registered, or a null activity, throws. Either case ends
            // in the catch and is only logged.
            getActivity().unregisterReceiver(songChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            // A null token removes every pending callback and message, including a queued hide.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static class SongLoadTask extends AsyncTask {
        /**
         * A weak reference lets the fragment be collected mid-load. Each step re-reads it and
         * stops if it is gone.
         */
        private WeakReference fragmentRef;

        public SongLoadTask(SongListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        protected List loadSongs(Void... voids) {
            SongListFragment fragment = (SongListFragment) fragmentRef.get();
            // A null return here is handled like an empty result: the empty view is shown.
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            return MusicListLoader.getAllPlaylists(fragment.getActivity());
        }

        protected void onSongsLoaded(List songList) {
            super.onPostExecute(songList);
            SongListFragment fragment = (SongListFragment) fragmentRef.get();
            if (fragment == null) return;

            // If either container is missing, the result is dropped without touching the list, the
            // title or the index.
            if (fragment.contentContainer == null || fragment.emptyContainer == null) {
                return;
            }

            // A null or empty result shows the empty view, but leaves the old rows, title count
            // and letter list as they were.
            if (songList != null && songList.size() > 0) {
                fragment.contentContainer.setVisibility(View.VISIBLE);
                fragment.emptyContainer.setVisibility(View.GONE);
                // The list is cleared and refilled rather than reassigned, so the adapter and the
                // click callbacks keep reading the same object.
                if (fragment.songs == null) {
                    fragment.songs = new ArrayList();
                } else {
                    fragment.songs.clear();
                }
                fragment.songs.addAll(songList);
                if (fragment.songAdapter != null) {
                    fragment.songAdapter.notifyDataSetChanged();
                }
                // Resources come from the activity, so without one the title keeps its old count
                // while the rows still update.
                if (fragment.getActivity() != null) {
                    fragment.titleText.setText(
                            fragment.getActivity().getResources().getString(R.string.string080618__9) +
                                    "(" + fragment.songs.size() + ")");
                }
                if (fragment.letterIndex != null) {
                    // The letters are built from the freshly loaded result under the sort type
                    // read now. This matches how scroll highlighting and letter taps look up their
                    // sort type.
                    List<Character> letters = LetterIndexUtils.buildLetterList(
                            songList, SettingsStore.getInstance().getSortType());
                    fragment.letterIndex.setLetterList(letters);
                }
            } else {
                fragment.contentContainer.setVisibility(View.GONE);
                fragment.emptyContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSongs((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onSongsLoaded((List) object);
        }
    }
}
