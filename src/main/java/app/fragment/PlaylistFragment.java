/*
 * Shows a list of songs for one source chosen by playlistType, and lets the user play songs, open
 * a sort dialog, bulk-select songs and jump through the list by letter. onCreate reads the
 * arguments and bindViews wires the views, the adapter and the listeners, then starts
 * LoadTracksTask. That task loads songs off the main thread and copies them into the tracks list
 * the adapter wraps. A broadcast receiver, registered in bindViews and unregistered in onDestroy,
 * either reloads the list or refreshes the play highlight. A main-looper handler hides the locate
 * button and the letter index after scrolling stops.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TrackAdapter2;
import app.db.MusicListLoader;
import app.dialog.SortDialog;
import app.edit.SongMenus;
import app.mediasession.PlayerController;
import app.musicplayer.support.AppBarScrollHelper;
import app.musicplayer.support.SettingsStore;
import app.resources2.IntentActions;
import app.store.MediaListLoader;

import com.fenvaro.letterindex.LetterIndexView;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;
import com.google.android.material.appbar.AppBarLayout;

import model.Song;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import letters.LetterIndexUtils;

import ui.base.ClickableFragment;

public class PlaylistFragment extends ClickableFragment {
    private AppBarLayout appBarLayout;
    private TrackAdapter2 adapter;
    private LetterIndexView letterIndexView;
    private String title;
    private ViewGroup contentLayout;
    private ViewGroup headerLayout;
    private RecyclerView recyclerView;
    private TextView countText;
    private ImageView menuButton;
    private ImageView addAllButton;
    private ImageView locateButton;
    private SearchToolbar toolbar;
    /**
     * This is the same list instance handed to the adapter; showResult clears and refills it in
     * place so the adapter keeps reading this list.
     */
    private List<Song> tracks;
    private ViewGroup emptyLayout;
    private FragmentHandler handler;
    private String path;
    /**
     * Selects the loader in LoadTracksTask: 0 all tracks, 1 MediaListLoader by id, 2 by artist id,
     * 3 by album id, 4 by path, 5 folders; any other value loads nothing. It also decides toolbar
     * and menu visibility.
     */
    private int playlistType = 0;
    /**
     * The values -10000001 and -10000002 are compared against this field when the type is 1, and
     * they change which buttons and index appear.
     */
    private long playlistId = -1;
    /**
     * Posted 3000 ms after scrolling becomes idle. The null check covers a run before the view is
     * bound.
     */
    private Runnable hideLocateButton = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (PlaylistFragment.this.locateButton != null) {
                PlaylistFragment.this.locateButton.setVisibility(8);
            }
        }
    };
    /**
     * Posted 1000 ms after scrolling stops or after the last index touch, so the index fades out
     * sooner than the locate button.
     */
    private Runnable hideLetterIndex = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (PlaylistFragment.this.letterIndexView != null) {
                PlaylistFragment.this.letterIndexView.setVisibility(8);
            }
        }
    };
    /**
     * Each action handled here either refreshes state on the existing adapter or starts a fresh
     * LoadTracksTask; no action changes the list directly.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A play-state change only redraws the playing indicator, without reloading songs.
            if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                if (PlaylistFragment.this.adapter != null) {
                    PlaylistFragment.this.adapter.refreshPlayState();
                    return;
                }
                return;
            }
            // The negation sends UPDATE_MUSIC_INFO down to the final branch; every other action is
            // handled and returns inside this block.
            if (!"kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                if ("kx.music.equalizer.player.UPDATE_COVER".equals(action)) {
                    Log.e("updateArtwork", "收到广播");
                    if (PlaylistFragment.this.adapter != null) {
                        Log.e("updateArtwork", "刷新列表");
                        PlaylistFragment.this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                if ("kx.music.equalizer.player.CHANGE_MUSIC_INFO".equals(action)) {
                    new LoadTracksTask(PlaylistFragment.this).execute(new Void[0]);
                    return;
                }
                if ("kx.music.equalizer.player.DELETE_MUSIC".equals(action)) {
                    // After a delete, finishOnEmpty is set so that an artist, album or path list
                    // left empty closes the screen.
                    new LoadTracksTask(PlaylistFragment.this, true).execute(new Void[0]);
                    return;
                }
                if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) {
                    // Only type-1 lists depend on playlist contents, so other types ignore this
                    // action.
                    if (PlaylistFragment.this.playlistType == 1) {
                        new LoadTracksTask(PlaylistFragment.this).execute(new Void[0]);
                        return;
                    }
                    return;
                } else if (IntentActions.ACTION_RELOAD.equals(action)) {
                    new LoadTracksTask(PlaylistFragment.this).execute(new Void[0]);
                    return;
                } else {
                    if ("kx.music.equalizer.player.UPDATE_MUSIC_SORT".equals(action)) {
                        new LoadTracksTask(PlaylistFragment.this).execute(new Void[0]);
                        return;
                    }
                    return;
                }
            }
            // For a music-info change, the type-1 list with id -10000002 is fully reloaded. Every
            // other list only moves the highlight to the player's current song.
            if (PlaylistFragment.this.playlistType != 1 || PlaylistFragment.this.playlistId != -10000002) {
                PlaylistFragment.this.syncCurrentTrack();
            } else {
                new LoadTracksTask(PlaylistFragment.this).execute(new Void[0]);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Missing keys fall back to Bundle defaults. For example, newInstance stores no
        // playlistId, so getLong yields 0 rather than the field's initial -1.
        Bundle args = getArguments();
        if (args != null) {
            this.title = args.getString("title");
            this.path = args.getString("path");
            this.playlistType = args.getInt("playlistType");
            this.playlistId = args.getLong("playlistId");
        }
        // Created before bindViews because the scroll and letter listeners post to it.
        this.handler = new FragmentHandler(this);
    }

    @Override // ui.base.ClickableFragment
    public int getLayoutId() {
        return 2131493032;
    }

    @Override // ui.base.ClickableFragment
    public void bindViews(View view) {
        this.toolbar = view.findViewById(2131297872);
        this.contentLayout = view.findViewById(2131296695);
        this.appBarLayout = view.findViewById(2131296411);
        this.headerLayout = view.findViewById(2131297731);
        this.countText = view.findViewById(2131298039);
        this.menuButton = view.findViewById(2131297094);
        this.addAllButton = view.findViewById(2131297006);
        this.locateButton = view.findViewById(2131297048);
        this.letterIndexView = view.findViewById(2131297139);
        this.emptyLayout = view.findViewById(2131296772);
        this.recyclerView = view.findViewById(2131297639);
        
        this.toolbar.setTitle(this.title);
        // The add-songs menu button is offered only for type-1 lists whose id is neither special
        // value. onMenu1Click opens PlaylistSongsFragment2 for that id.
        if (this.playlistType == 1 && this.playlistId != -10000001 && this.playlistId != -10000002) {
            this.toolbar.setMenuBtn1(2131231148);
        }
        // Type 0 hides this toolbar; onResume also hides the hosting toolbar through
        // setToolbarShown for that type.
        if (this.playlistType != 0) {
            this.toolbar.setVisibility(0);
        } else {
            this.toolbar.setVisibility(8);
        }
        if (this.playlistType == 1 && this.playlistId == -10000002) {
            this.menuButton.setVisibility(8);
        }
        
        // The adapter must exist before setListeners and registerReceivers, because both use it.
        // The load result arrives later on the main thread, after listeners are attached.
        this.tracks = new ArrayList();
        this.adapter = new TrackAdapter2(getActivity(), this.tracks);
        this.recyclerView.setAdapter(this.adapter);
        
        new LoadTracksTask(this).execute(new Void[0]);
        setListeners();
        registerReceivers();
    }

    private void setListeners() {
        setClickListeners(this.headerLayout, this.menuButton, this.addAllButton, this.locateButton);
        this.toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                PlaylistFragment.this.getActivity().onBackPressed();
            }

            @Override
            public void onMenu1Click(View view) {
                PlaylistSongsFragment2.newInstance(PlaylistFragment.this.playlistId).show(PlaylistFragment.this.getParentFragmentManager(), "TrackAddDialogFragment");
            }
        });
        
        this.adapter.setListener(new TrackAdapter2.OnTrackActionListener() {
            @Override
            public void onItemClick(int adapterPos) {
                // Tapping the row already marked as playing toggles play and pause instead of
                // restarting the song.
                if (PlaylistFragment.this.adapter.getPlayingPosition() == adapterPos) {
                    PlayerController.togglePlayPause();
                    return;
                }
                // The whole list and the tapped index go to the player, and the highlight is set
                // locally at once.
                PlayerController.playAt(PlaylistFragment.this.tracks, adapterPos);
                PlaylistFragment.this.adapter.setPlayingPosition(adapterPos);
            }

            @Override
            public void onMoreClick(int adapterPos, View view) {
                SongMenus.showQueueSongMenu(PlaylistFragment.this.getActivity(), view, PlaylistFragment.this.tracks, adapterPos, PlaylistFragment.this.playlistId, PlaylistFragment.this.playlistType);
            }

            @Override
            public void onItemLongClick(int adapterPos) {
                // Long-pressing a row opens bulk selection with that song's id preselected. The
                // add-all button passes -1 instead.
                PlaylistFragment.this.showBulkDialog(((Song) PlaylistFragment.this.tracks.get(adapterPos)).getId());
            }
        });

        AppBarScrollHelper.attachScrollListener(this.recyclerView, this.appBarLayout);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                super.onScrollStateChanged(rv, state);
                // Every state change cancels both pending hides. On idle (state 0) they are
                // re-posted; while dragging or settling, the index is shown, and the locate button
                // too if a song is playing (position at least 0).
                if (PlaylistFragment.this.handler != null) {
                    PlaylistFragment.this.handler.removeCallbacks(PlaylistFragment.this.hideLocateButton);
                    PlaylistFragment.this.handler.removeCallbacks(PlaylistFragment.this.hideLetterIndex);
                }
                if (state == 0) {
                    if (PlaylistFragment.this.handler != null) {
                        PlaylistFragment.this.handler.postDelayed(PlaylistFragment.this.hideLocateButton, 3000L);
                        PlaylistFragment.this.handler.postDelayed(PlaylistFragment.this.hideLetterIndex, 1000L);
                        return;
                    }
                    return;
                }
                if (PlaylistFragment.this.adapter.getPlayingPosition() >= 0) {
                    PlaylistFragment.this.locateButton.setVisibility(0);
                }
                PlaylistFragment.this.showLetterIndex();
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                try {
                    // Keeps the index letter in step with the first visible row, using the same
                    // sort order as the letter list. Any exception is swallowed and the letter
                    // stays as it was.
                    int adapterPosition = LetterIndexUtils.findFirstVisiblePosition(rv);
                    PlaylistFragment.this.letterIndexView.setCurrentLetter(LetterIndexUtils.getLetter((Song) PlaylistFragment.this.tracks.get(adapterPosition), SettingsStore.getInstance().getSortOrder()));
                } catch (Exception e) {
                }
            }
        });

        this.letterIndexView.setOnLetterCallback(new LetterIndexView.OnLetterCallback() {
            @Override
            public void onIndexTouched() {
                // Collapses the app bar without animation, shows the index, and restarts its 1000
                // ms hide timer on each touch so it stays up while in use.
                PlaylistFragment.this.appBarLayout.setExpanded(false, false);
                PlaylistFragment.this.showLetterIndex();
                if (PlaylistFragment.this.handler != null) {
                    PlaylistFragment.this.handler.removeCallbacks(PlaylistFragment.this.hideLetterIndex);
                    PlaylistFragment.this.handler.postDelayed(PlaylistFragment.this.hideLetterIndex, 1000L);
                }
            }

            @Override
            public void onLetterSelected(char c) {
                // Uses the current sort order, the same one showResult uses to build the letter
                // list, so a letter maps to the row it labels.
                int firstPos = LetterIndexUtils.findPositionForLetter(PlaylistFragment.this.tracks, c, SettingsStore.getInstance().getSortOrder());
                LetterIndexUtils.scrollToPosition(PlaylistFragment.this.recyclerView, firstPos);
            }
        });
    }

    private void showBulkDialog(long trackId) {
        // Passes the live tracks list, the preselected track id, and this screen's playlistId and
        // type. TrackSelectFragment receives these as its list, id, idExtra and type.
        TrackSelectFragment.newInstance(this.tracks, trackId, this.playlistId, this.playlistType).show(getParentFragmentManager(), "TrackBulkDialogFragment");
    }

    @Override // ui.base.ClickableFragment
    public void onViewClicked(View view, int viewId) {
        if (viewId == 2131297006) {
            showBulkDialog(-1L);
            return;
        }
        if (viewId == 2131297048) {
            this.appBarLayout.setExpanded(false);
            try {
                // Collapses the app bar and scrolls to the playing row; any exception from the
                // scroll is printed and ignored.
                this.recyclerView.scrollToPosition(this.adapter.getPlayingPosition());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (viewId == 2131297094) {
            new SortDialog(getActivity(), 0).show();
            return;
        }
        if (viewId == 2131297731) {
            // The header sets play mode 3 first, then plays the whole current list.
            PlayerController.setPlayMode(3);
            PlayerController.playAll(this.tracks);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped because unregistering a receiver that was never registered throws, as happens if
        // bindViews never ran.
        try {
            getActivity().unregisterReceiver(this.updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentHandler handler = this.handler;
        if (handler != null) {
            // Passing null drops every pending hide runnable, so none fires after the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.playlistType == 0) {
            setToolbarShown(false);
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_COVER");
        intentFilter.addAction("kx.music.equalizer.player.CHANGE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.DELETE_MUSIC");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        intentFilter.addAction(IntentActions.ACTION_RELOAD);
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_SORT");
        // From API 33 a flag is required; 2 is Context.RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(this.updateReceiver, intentFilter, 2);
        } else {
            getActivity().registerReceiver(this.updateReceiver, intentFilter);
        }
    }

    /**
     * Builds the all-songs screen: type 0 with no id or path.
     */
    public static PlaylistFragment newInstance(String title) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("playlistType", 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a screen for an id-based source; the type picks which loader interprets the id.
     */
    public static PlaylistFragment newPlaylistInstance(String title, long id, int type) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putLong("playlistId", id);
        bundle.putInt("playlistType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a type-4 screen whose songs are loaded by path instead of id.
     */
    public static PlaylistFragment newPathInstance(String title, String path) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("path", path);
        bundle.putInt("playlistType", 4);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLetterIndex() {
        // The type-1 list with id -10000002 never shows the letter index; bindViews also hides its
        // menu button.
        if (this.playlistType == 1 && this.playlistId == -10000002) {
            return;
        }
        this.letterIndexView.setVisibility(0);
    }

    /**
     * Maps the player's current song to a row with indexOf. A null song sets -1, which clears the
     * highlight and keeps the locate button hidden on scroll.
     */
    private void syncCurrentTrack() {
        if (this.adapter != null) {
            Song currentSong = PlayerController.getCurrentSong();
            if (currentSong != null) {
                this.adapter.setPlayingPosition(this.adapter.indexOf(currentSong));
            } else {
                this.adapter.setPlayingPosition(-1);
            }
        }
    }

    /**
     * Runs on the main looper and holds the fragment weakly. Only the posted hide runnables are
     * used here, and onDestroy clears them.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<PlaylistFragment> activityRef;

        public FragmentHandler(PlaylistFragment fragment) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(fragment);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlaylistFragment fragment = activityRef.get();
        }
    }

    /**
     * Loads songs in the background and applies them on the main thread. The weak reference lets a
     * destroyed fragment be collected while a load is still pending.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, List<Song>> {
        private WeakReference<PlaylistFragment> activityRef;
        private boolean finishOnEmpty;

        public LoadTracksTask(PlaylistFragment fragment) {
            this(fragment, false);
        }

        public LoadTracksTask(PlaylistFragment fragment, boolean finishOnEmpty) {
            activityRef = new WeakReference<>(fragment);
            this.finishOnEmpty = finishOnEmpty;
        }

        protected List<Song> loadTracks(Void... params) {
            PlaylistFragment fragment = activityRef.get();
            // A collected or detached fragment yields null, which showResult treats the same as an
            // empty result.
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            if (fragment.playlistType == 0) {
                return MusicListLoader.getAllTracks(fragment.getActivity());
            }
            if (fragment.playlistType == 1) {
                return MediaListLoader.loadItemsForId(fragment.getActivity(), fragment.playlistId);
            }
            if (fragment.playlistType == 2) {
                return MusicListLoader.getSongsByArtist(fragment.getActivity(), fragment.playlistId);
            }
            if (fragment.playlistType == 3) {
                return MusicListLoader.getSongsByAlbum(fragment.getActivity(), fragment.playlistId);
            }
            if (fragment.playlistType == 4) {
                return MusicListLoader.getSongsByPlaylist(fragment.getActivity(), fragment.path);
            }
            if (fragment.playlistType == 5) {
                return MusicListLoader.getAllFolders(fragment.getActivity());
            }
            return null;
        }

        protected void showResult(List<Song> tracks) {
            super.onPostExecute(tracks);
            PlaylistFragment fragment = activityRef.get();
            // Stops if the fragment is gone or its views were never bound, so a late result cannot
            // touch missing views.
            if (fragment == null || fragment.contentLayout == null || fragment.emptyLayout == null) {
                return;
            }
            // A non-empty result shows the content; null or zero songs fall through to the empty
            // layout below.
            if (tracks != null && tracks.size() > 0) {
                fragment.contentLayout.setVisibility(0);
                fragment.emptyLayout.setVisibility(8);
                // Refills the existing list so the adapter sees the new songs after
                // notifyDataSetChanged.
                if (fragment.tracks == null) {
                    fragment.tracks = new ArrayList();
                } else {
                    fragment.tracks.clear();
                }
                fragment.tracks.addAll(tracks);
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                    // Run after the refresh so the highlight index refers to the new contents.
                    fragment.syncCurrentTrack();
                }
                if (fragment.countText != null && fragment.getActivity() != null) {
                    // The header text is a string resource plus the count, e.g. 12 songs gives the
                    // resource text followed by "(12)".
                    String countStr = fragment.getActivity().getString(2131887396) + "(" + fragment.tracks.size() + ")";
                    fragment.countText.setText(countStr);
                }
                if (fragment.letterIndexView != null) {
                    fragment.letterIndexView.setLetterList(LetterIndexUtils.buildLetterList(tracks, SettingsStore.getInstance().getSortOrder()));
                    return;
                }
                return;
            }
            fragment.contentLayout.setVisibility(8);
            fragment.emptyLayout.setVisibility(0);
            // Leaves the screen only for a delete-triggered reload (finishOnEmpty) of an artist,
            // album or path list; other empty lists just show the empty layout.
            if (finishOnEmpty && (fragment.playlistType == 2 || fragment.playlistType == 3 || fragment.playlistType == 4) && fragment.getActivity() != null) {
                fragment.getActivity().onBackPressed();
            }
        }

        @Override // android.os.AsyncTask
        protected List<Song> doInBackground(Void... voids) {
            return loadTracks(voids);
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(List<Song> list) {
            showResult(list);
        }
    }
}
