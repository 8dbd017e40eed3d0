/*
 * Shows the tracks of one music source (a folder, playlist, album, artist or search) in a
 * RecyclerView, with a shuffle header above the rows. onCreate reads the source from the saved
 * state or the launching intent, binds to the music service and registers a broadcast receiver,
 * then builds the adapter and starts LoadTracksTask to fill the shared tracks list. Later
 * broadcasts are debounced through the main-thread handler into RefreshTracksTask, which diffs the
 * new list against tracks and updates rows in place or replaces them all. Every row change adds 1
 * to the list index, because the header holds adapter position 0. playlistIds is rebuilt from
 * tracks after each change so that playback gets the ids in the order shown.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kx.music.equalizer.player.MainActivity;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.adapter.TrackAdapter;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.NavigationHelper;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.DialogHelper2;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.ActivityResultUtils;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

public class FolderTrackRecyclerActivity extends Activity implements ServiceConnection, View.OnClickListener, TextWatcher, TrackMenuHelper.TrackMenuListener, AnimationPolicy {

    /**
     * Static, so it is shared by every instance; onDestroy stops it and clears it.
     */
    public static EqualizerView nowPlayingView;

    private RecyclerView recyclerView;
    private RelativeLayout noMusicLayout;
    private TrackAdapter trackAdapter;
    private String albumName;
    private String artistName;
    private String playlistId;
    private String folderPath;
    private View shuffleHeaderView;
    private ImageView bulkImageView;
    /**
     * True only when the activity was started with the EDIT action or restored with editmode set;
     * it selects the editable row layout and turns on drag reordering.
     */
    private boolean editMode;
    /**
     * Track ids in the same order as tracks, passed to playback; an empty list yields the
     * single-element array {0}.
     */
    private long[] playlistIds;
    private boolean fromSearch;
    private String searchQuery;
    private MediaUtils.ServiceToken playerConnection;
    private int dragStartPosition;
    /**
     * Holds the RecyclerView scroll state from the last onScrollStateChanged (for example 0 when
     * idle), not a list position; getMode returns it.
     */
    private int scrollPosition;
    private ActivityHandler handler;
    /**
     * Set when an empty result removes the header, so a later non-empty result adds it back
     * exactly once.
     */
    private boolean headerRemoved;

    private ArrayList<Music> tracks = new ArrayList<>();
    /**
     * List index of the row whose item menu was opened last, or -1 before any; the cover
     * broadcasts redraw this row.
     */
    private int clickedPosition = -1;

    /**
     * Background reload that diffs the new song list against the rows already shown, instead of
     * replacing them all as LoadTracksTask does; it is started only from refreshRunnable.
     */
    private static class RefreshTracksTask extends AsyncTask<Boolean, Void, ArrayList<Music>> {

        /**
         * Weak reference, so a task still running does not keep a finished activity alive; each
         * step returns early if it has been cleared.
         */
        private WeakReference<FolderTrackRecyclerActivity> activityRef;

        public RefreshTracksTask(FolderTrackRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Music> doInBackground(Boolean... booleans) {
            FolderTrackRecyclerActivity activity = activityRef.get();
            if (null == activity) return null;
            Logger.d("","##doInBackground");
            ArrayList<Music> musics = null;
            try {
                // Reads the source fields directly from the activity; a thrown exception is only
                // logged and leaves null, which onPostExecute ignores.
                musics = DiffUtils.loadSongs(activity, activity.folderPath, activity.searchQuery, true);
            } catch (Exception e) {
                Logger.d("getSongDataError","--异常##"+e.getMessage());
            }
            return musics;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> musics) {
            super.onPostExecute(musics);
            FolderTrackRecyclerActivity activity = activityRef.get();

            if (null == activity) return;
            if (isCancelled() || musics == null || activity.trackAdapter == null) {
                return;
            }

            activity.updateEmptyState(musics);
            // The entry values are used below as list indices: as indices into musics when
            // inserting and as indices into tracks when removing.
            LinkedHashMap<Long, Integer> positionMap = DiffUtils.diffPositions(activity.tracks, musics);
            // The direction of the change is taken only from the size comparison; a mix of
            // additions and removals of equal count replaces the whole list.
            boolean musicIncrease = activity.tracks.size()<musics.size();
            // Example: 10 rows shown, 12 loaded, 2 changed entries goes to the insert branch; 10
            // shown, 10 loaded, 1 changed entry goes to a full replace, as do more than 5 changes
            // of any kind.
            if (positionMap.size()>5 || (positionMap.size()>0 && activity.tracks.size()==musics.size())){
                Logger.d("","##大于5条就全部刷新吧");
                activity.tracks.clear();
                activity.tracks.addAll(musics);
                if (activity.trackAdapter != null) {
                    activity.trackAdapter.replaceData(activity.tracks);
                    activity.updatePlaylistIds();
                }
            }else if (positionMap.size()>0&&musicIncrease){
                Logger.d("","##小于5条就局部刷新");
                try {
                    for (Map.Entry<Long, Integer> entry : positionMap.entrySet()) {
                        Logger.d("","##entry.getValue="+entry.getValue());
                        // Entries are applied in the map's iteration order; each insert uses the
                        // same index in the new list and in tracks.
                        activity.tracks.add(entry.getValue(),musics.get(entry.getValue()));
                        activity.updatePlaylistIds();
                        // The adapter position is the list index plus 1 because of the header at
                        // position 0.
                        activity.trackAdapter.notifyItemInserted(entry.getValue() + 1);
                        activity.trackAdapter.notifyItemRangeChanged(entry.getValue() + 1, activity.tracks.size()+1);
                    }
                }catch (Throwable e){
                    Logger.d("","Error##"+e.getMessage());
                }
            } else if (positionMap.size()>0&&!musicIncrease){
                Logger.d("","移除歌曲");
                try {
                    for (Map.Entry<Long, Integer> entry : positionMap.entrySet()) {
                        Logger.d("","##entry.getValue="+entry.getValue());
                        // intValue() makes this the remove(int index) overload; passing the
                        // Integer would call remove(Object) and look for an equal element instead.
                        activity.tracks.remove(entry.getValue().intValue());
                        activity.updatePlaylistIds();
                        activity.trackAdapter.notifyItemRemoved(entry.getValue() + 1);
                        activity.trackAdapter.notifyItemRangeChanged(entry.getValue() + 1, activity.tracks.size()-1);
                    }
                }catch (Throwable e){
                    Logger.d("","Error##"+e.getMessage());
                }
            }

            else {
                Logger.d("","##找不到新数据");
            }


        }


    }

    /**
     * Full load that replaces every row with the loaded list; used for the first fill and for each
     * search or reload.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<Music>> {

        private WeakReference activityRef;

        public LoadTracksTask(FolderTrackRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Music> doInBackground(Void... voids) {
            FolderTrackRecyclerActivity activity = (FolderTrackRecyclerActivity) activityRef.get();
            if (null == activity) return null;

            ArrayList<Music> musics = null;
            try {
                // The last argument is false here and true in RefreshTracksTask; the two tasks
                // otherwise load with the same folder and query.
                musics = DiffUtils.loadSongs(activity, activity.folderPath, activity.searchQuery, false);
            } catch (Exception e) {
                Logger.d("getSongDataError","--异常##"+e.getMessage());
            }
            return musics;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> musics) {
            super.onPostExecute(musics);
            FolderTrackRecyclerActivity activity = (FolderTrackRecyclerActivity) activityRef.get();
            if (null == activity) return;

            // A failed load (null) leaves the current rows and the empty-state view as they are.
            if (isCancelled() || musics == null) {
                return;
            }
            activity.updateEmptyState(musics);

                Logger.d("","##go to this");
                activity.tracks.clear();
                activity.tracks.addAll(musics);
                if (activity.trackAdapter != null) {
                    // The header is not passed here; updateEmptyState above has already removed or
                    // restored it for this result.
                    activity.trackAdapter.replaceData(activity.tracks);
                    activity.updatePlaylistIds();
                }

        }
    }

    /**
     * Only used in edit mode, where initHeaderView attaches it; it records where a drag began so
     * the move can be written to the playlist when the drag ends.
     */
    OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            FolderTrackRecyclerActivity.this.dragStartPosition = pos;
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, final int pos) {

            Logger.d("", "#onItemDragEnd# firstDragPosition=" + dragStartPosition + " endDragPosition=" + pos + " mPlaylist=" + playlistId);

            // A drop back on the start position moves nothing, so the playlist is not touched.
            if (dragStartPosition == pos) { return; }

            try {
                // playlistId is parsed as a number here; a non-numeric id throws and is caught
                // below, and the ids are still rebuilt from tracks afterwards.
                MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), Long.valueOf(playlistId), dragStartPosition, pos);
            }catch (Throwable e){
                Logger.d("","Error##"+e.getMessage());
            }

            updatePlaylistIds();
            if (trackAdapter != null) {
                // Lets the adapter find the playing row again after the order changed.
                trackAdapter.findPlayingPosition();
            }

        }

    };

    /**
     * The header click plays every listed id from index 0 with the last flag true; a row click
     * passes its own position and false.
     */
    private final View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // playlistIds may still be null if no load has finished yet, so it is built on demand
            // from tracks.
            if (playlistIds == null) { updatePlaylistIds(); }
            MediaUtils.playAll(FolderTrackRecyclerActivity.this, playlistIds, 0, true);
        }
    };

    private final View.OnClickListener bulkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 stands for no single row; the bulk button applies the menu to the whole source.
            showTrackMenu(false, -1);
        }
    };

    private void bindViews() {
        recyclerView = findViewById(R.id.track_recyclerview);

        noMusicLayout = findViewById(R.id.rl_no_music);
        // Kept hidden until a load result shows that the list is empty.
        noMusicLayout.setVisibility(View.GONE);
    }

    /**
     * longPress is not used; the dialog gets the folder path, the current title and the row index,
     * or -1 for the bulk action.
     */
    private void showTrackMenu(boolean longPress, int pos) {
        String title=MainActivity.currentTitle;
        DialogHelper2.show(this, 5, folderPath, title, pos);
    }

    /**
     * Clears the search and restores the full list; it uses the cached app-wide list only when no
     * album, artist, playlist or folder filter is set and the cache is non-empty, and otherwise
     * loads again in the background.
     */
    private void reloadTracks() {
        searchQuery = null;
            if (albumName == null && artistName == null && playlistId == null &&
                    MyApplication.getInstance().musicListCopy != null && MyApplication.getInstance().musicListCopy.size() != 0&&folderPath==null) {
                tracks.clear();
                tracks.addAll(MyApplication.getInstance().musicListCopy);
                trackAdapter.replaceData(tracks);
                updatePlaylistIds();
                updateEmptyState(tracks);
            } else {
                Logger.d("","##重新开始请求数据");
                new LoadTracksTask(this).execute();
            }
    }

    private void setItemListeners() {
        if (trackAdapter == null) { return; }

        trackAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position from the adapter is passed directly as the index into playlistIds,
                // the same list order as tracks.
                if (playlistIds == null) { updatePlaylistIds(); }
                MediaUtils.playAll(FolderTrackRecyclerActivity.this, playlistIds, position, false);
                trackAdapter.notifyPlaybackPositionWithHeader(position);
                // Hides the overlay only while the main panel is collapsed and the main activity
                // exists.
                if (!MainActivity.panelExpanded&&MainActivity.instance!=null){
                    MainActivity.instance.hideOverlay();
                }

            }
        });

        trackAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                showTrackMenu(true, position);
                return true;
            }
        });

        trackAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The check can refuse a click, for example a repeated tap, and then no menu
                // opens.
                if (DeviceUtils.isClickAllowed()) {
                    showItemMenu(FolderTrackRecyclerActivity.this, view, position);
                }
            }
        });
    }

    /**
     * Sets the shared title in the order playlist, album, artist, search, folder, default; the
     * first non-null source wins.
     */
    private void updateTitle() {
        if (null != playlistId) {
            if (playlistId.equals("nowplaying")) {
                MainActivity.currentTitle = getString(R.string.playlist_text);
            } else if (playlistId.equals("recentlyadded")) {
                MainActivity.currentTitle = getString(R.string.recentlyadded);
            } else {
                MainActivity.currentTitle = DiffUtils.getPlaylistName(playlistId);
            }
        } else if (albumName != null) {
            MainActivity.currentTitle = DiffUtils.getAlbumName(albumName);
        } else if (artistName != null) {
            MainActivity.currentTitle = DiffUtils.getArtistName(artistName);
        } else if (searchQuery != null) {
            MainActivity.currentTitle = getString(R.string.search_music);
        } else if (folderPath != null) {
            // The last path segment becomes the title: "/storage/music/Rock" gives "Rock"; a
            // trailing slash is ignored because split drops trailing empty strings.
            String[] folderPathSplit = folderPath.split("/");
            MainActivity.currentTitle = folderPathSplit[folderPathSplit.length - 1];
        } else {
            MainActivity.currentTitle = getString(R.string.track);
        }
        // Screens opened from search do not announce the title change.
        if(!fromSearch)sendBroadcast(new Intent("kx.music.equalizer.player.pro.updatehometile"));
    }

    private void showItemMenu(Activity context, View view, int position) {
        // Remembered so the cover broadcasts can redraw this row later.
        clickedPosition = position;
        TrackMenuHelper.showMenu(context, view, tracks, position, playlistId, this);
    }

    /**
     * Finds the first row whose id equals the service's current track and tells the adapter about
     * it; if the service is absent or the track is not listed, nothing changes.
     */
    private void syncNowPlaying() {
        MusicService service = MusicService.instance;
        if (service == null) { return; }
        long nowPlayingId = service.getCurrentTrackId();
        int position = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == nowPlayingId) {
                position = i;
                break;
            }
        }
        if (trackAdapter != null&&position!=-1) {
            trackAdapter.notifyPlaybackPositionWithHeader(position);
        }
    }

    /**
     * Switches between the empty view and the list and keeps the header in step: an empty result
     * removes it and the next non-empty result adds it back. A null list leaves everything
     * unchanged.
     */
    private void updateEmptyState(ArrayList<Music> musics) {
        if (musics == null) { return; }
        if (musics.size() == 0) {
            if (null != noMusicLayout && noMusicLayout.getVisibility() == View.GONE) {
                noMusicLayout.setVisibility(View.VISIBLE);
            }
            if (trackAdapter != null) {
                headerRemoved = true;
                // With no header, an empty list shows no shuffle row above the empty view.
                trackAdapter.removeAllHeaderView();
            }
        } else {
            if (null != noMusicLayout && noMusicLayout.getVisibility() == View.VISIBLE) {
                noMusicLayout.setVisibility(View.GONE);
            }

            if (headerRemoved) {
                headerRemoved = false;
                try {
                    trackAdapter.addHeaderView(shuffleHeaderView);
                }catch (Throwable e){
                    Logger.d("","Error##"+e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the shuffle header with its bulk button, turns on drag only in edit mode, and records
     * the scroll state for getMode.
     */
    private void initHeaderView() {

        shuffleHeaderView = LayoutInflater.from(this).inflate(R.layout.shuffleall,null);
        shuffleHeaderView.setOnClickListener(shuffleClickListener);
        bulkImageView = shuffleHeaderView.findViewById(R.id.iv_bulk);
        bulkImageView.setOnClickListener(bulkClickListener);
        // From here on, adapter position 0 is the header, so every list index below maps to
        // adapter position index+1.
        trackAdapter.addHeaderView(shuffleHeaderView);
        if (editMode) {
            ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(trackAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // Rows are dragged by their R.id.drag_view child; the listener writes the finished
            // move back to the playlist.
            trackAdapter.enableDragItem(itemTouchHelper, R.id.drag_view, false);
            trackAdapter.setOnItemDragListener(dragListener);
        }
        trackAdapter.openLoadAnimation(2);
        trackAdapter.isFirstOnly(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollPosition = newState;

            }
        });
    }

    /**
     * Example: tracks with ids 7 and 9 give {7, 9}; an empty list gives {0}.
     */
    private void updatePlaylistIds() {
        playlistIds = null;
        if (tracks != null&& tracks.size() != 0) {
            playlistIds = new long[tracks.size()];
            for (int i = 0; i < tracks.size(); ++i) {
                playlistIds[i] = tracks.get(i).getId();
            }
        } else {
            playlistIds = new long[]{0};
        }
    }


    /**
     * Saved state takes priority over the intent. editMode comes from the intent action only when
     * the action is set; after a restore it comes from the saved flag.
     */
    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (null != savedInstanceState) {
            savedInstanceState.getLong("selectedtrack");
            albumName = savedInstanceState.getString("album");
            artistName = savedInstanceState.getString("artist");
            playlistId = savedInstanceState.getString("playlist");
            editMode = savedInstanceState.getBoolean("editmode", false);
            fromSearch = savedInstanceState.getBoolean("isFromSearch", false);
            folderPath = savedInstanceState.getString("folder");
        } else {
            albumName = intent.getStringExtra("album");
            artistName = intent.getStringExtra("artist");
            playlistId = intent.getStringExtra("playlist");
            folderPath = intent.getStringExtra("folder");
            fromSearch = intent.getBooleanExtra("isFromSearch", false);
            String action = intent.getAction();
            if (null != action) {
                editMode = intent.getAction().equals("android.intent.action.EDIT");
            }
        }

        // Created here, before registerUpdateReceiver runs in onCreate, because the receiver posts
        // refreshRunnable to this handler.
        handler = new ActivityHandler(this);

    }

    /**
     * The adapter is built over the same tracks list the tasks fill. The load starts before the
     * header is added, but AsyncTask delivers its result on the main thread after onCreate
     * returns, so the header is already in place by then.
     */
    private void initRecyclerView() {
        updateTitle();
        PreferenceManager.getDefaultSharedPreferences(this);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));

        // Needs editMode, so readArguments must run before this.
        int layout = editMode ? R.layout.item_recycler_edit_track : R.layout.item_recycler_track;
        trackAdapter = new TrackAdapter(this, layout, tracks, editMode, true, this);
        recyclerView.setAdapter(trackAdapter);
        new LoadTracksTask(this).execute();
        setItemListeners();
        initHeaderView();
    }

    /**
     * Both cover actions redraw only the last row whose menu was opened. Playlist and file changes
     * schedule a delayed diff refresh.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) { return; }
            switch (action) {
                case "kx.music.equalizer.player.pro.update.cover":
                case "kx.music.equalizer.player.pro.reset.cover":
                    try {
                        int pos = clickedPosition;
                        if (pos != -1) {
                            trackAdapter.notifyItemChanged(pos+1);
                        }
                    }catch (Throwable e){
                        Logger.d("","Error##"+e.getMessage());
                    }

                    break;
                case "kx.music.equalizer.player.pro.playlist_addsongs":
                    Logger.d("","##receive PLAYLIST_ADDSONGS");
                    // Removing the pending run before posting again debounces a burst: three
                    // broadcasts 100 ms apart lead to one refresh 500 ms after the last one.
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable,500);
                    break;
                case "kx.music.equalizer.player.pro.playlist_removesongs":
                    Logger.d("","##receive PLAYLIST_REMOVESONGS");
                    handler.removeCallbacks(refreshRunnable);
                    // Removals wait 800 ms instead of the 500 ms used for additions.
                    handler.postDelayed(refreshRunnable, 800);
                    break;
                case "kx.music.equalizer.player.pro.metachanged":
                    syncNowPlaying();
                    break;
                case "DELTE_FILE_SUCCESS":
                case "SONGS_FILTER_BROADCAST":
                case "action_bulk_delete_notify":
                case "kx.music.equalizer.player.proaction_track_current_item_notify":{
                    Logger.d("","##裁剪广播");
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 500);
                }break;
            }
        }
    };
    /**
     * Runs on the main looper through ActivityHandler, the thread from which AsyncTask.execute
     * must be called.
     */
    Runnable refreshRunnable=new Runnable() {

        @Override

        public void run() {
            Logger.d("","##addOrReduceDataRunnable");
            new RefreshTracksTask(FolderTrackRecyclerActivity.this).execute();
        }

    };

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.pro.reset.cover");
        filter.addAction("kx.music.equalizer.player.pro.update.cover");
        filter.addAction("kx.music.equalizer.player.pro.playstatechanged");
        filter.addAction("kx.music.equalizer.player.pro.metachanged");
        filter.addAction("kx.music.equalizer.player.pro.playlist_addsongs");
        filter.addAction("kx.music.equalizer.player.pro.playlist_removesongs");
        filter.addAction("DELTE_FILE_SUCCESS");
        filter.addAction("kx.music.equalizer.player.proaction_track_current_item_notify");
        filter.addAction("action_bulk_delete_notify");
        filter.addAction("SONGS_FILTER_BROADCAST");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the helper only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityResultUtils.onActivityResult(FolderTrackRecyclerActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Three ways back: finish if opened from search with comeFromSearch, use the
            // navigation helper if fromSearch is set, or else ask by broadcast to go back.
            case R.id.menu_btn:
                if (getIntent().getBooleanExtra("comeFromSearch",false)){
                    finish();
                }else if(fromSearch){
                    NavigationHelper.goBack(FolderTrackRecyclerActivity.this);
                }else {
                    sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyStatusBarStyle();
        readArguments(savedInstanceState);
        setContentView(R.layout.track_recycler_list_activity);
        // The token is kept so onDestroy can unbind the same connection.
        playerConnection = MediaUtils.bindToService(this, this);
        bindViews();
        registerUpdateReceiver();
        initRecyclerView();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) { }

    @Override
    public void onServiceDisconnected(ComponentName name) { }

    @Override
    protected void onDestroy() {
        // The static equalizer views of this class and of TrackBrowserRecyclerActivity are stopped
        // and cleared, so the statics no longer point at views of a finished screen.
        if (null != nowPlayingView) {
            nowPlayingView.stopAll();
            nowPlayingView = null;
        }

        if (null != TrackBrowserRecyclerActivity.primaryEqualizer) {
            TrackBrowserRecyclerActivity.primaryEqualizer.stopAll();
            TrackBrowserRecyclerActivity.primaryEqualizer = null;
        }

        if (null != TrackBrowserRecyclerActivity.secondaryEqualizer) {
            TrackBrowserRecyclerActivity.secondaryEqualizer.stopAll();
            TrackBrowserRecyclerActivity.secondaryEqualizer = null;
        }

        if (handler != null) {
            // Drops a refresh still waiting in the handler, so no new task starts for a destroyed
            // activity.
            handler.removeCallbacks(refreshRunnable);
        }

        super.onDestroy();

        try {
            // Unregistering throws if the receiver is not registered; the error is only logged.
            unregisterReceiver(updateReceiver);
        }catch (Throwable e){
            Logger.d("","Error##"+e.getMessage());
        }


        MediaUtils.unbindFromService(playerConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("album", albumName);
        outState.putString("artist", artistName);
        outState.putString("playlist", playlistId);
        outState.putBoolean("editmode", editMode);
        outState.putBoolean("isFromSearch", fromSearch);
        outState.putString("folder", folderPath);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        Logger.d(getClass().getSimpleName(), "##text.toString=" + text.toString());
        // Clearing the box resets the list only if a search was active; typing starts a full load
        // filtered by the new text.
        if (TextUtils.isEmpty(text) && searchQuery != null && searchQuery.length() > 0) {
            reloadTracks();
        } else if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text)) {
            searchQuery = text.toString();
            new LoadTracksTask(this).execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public int getMode() {
        // Returns the RecyclerView scroll state recorded by the scroll listener, not a row index.
        return scrollPosition;
    }

    @Override
    public void onPositionChanged(int pos) {
        try {
            if (trackAdapter != null) {
                // pos is a list index, and +1 skips the header.
                trackAdapter.notifyItemChanged(pos+1);
            }
        }catch (Throwable e){
            Logger.d("","Error##"+e.getMessage());
        }
    }

    /**
     * From Lollipop on, content is laid out under a black status bar; on KitKat the
     * translucent-status flag is set on the window attributes. Any exception is only logged.
     */
    protected void applyStatusBarStyle() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.BLACK);
            }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
            }
        }
        catch (Exception e){
            Logger.d("测试","--异常#TrackBrowserActivity#setStatusBar#"+e.getMessage());
        }
    }

    @Override
    public void removeTrack(int pos) {
        // Ignores an empty list, an index past the end or a missing adapter.
        if (tracks == null||tracks.size()==0||pos>=tracks.size()||trackAdapter==null){
            return;
        }
        Logger.d("","##需要移除"+pos);
        tracks.remove(pos);
        updatePlaylistIds();
        trackAdapter.notifyItemRemoved(pos+1);
        // Redraws the rows after the removed one, so their positions are correct again.
        trackAdapter.notifyItemRangeChanged(pos+1,tracks.size()-pos);
    }

    @Override
    public void updateTrack(int pos, String title, String album, String artist) {
        // Out-of-range indices are ignored; the row's Music object is changed in place.
        if (tracks == null||tracks.size()==0||pos>=tracks.size()){
            return;
        }

        Music music=tracks.get(pos);
        music.setTitle(title);
        music.setAlbum(album);
        music.setArtist(artist);

        tracks.set(pos,music);
        try {
            if (trackAdapter != null) {
                trackAdapter.notifyItemChanged(pos+1);
            }
        }catch (Throwable e){
            Logger.d("","Error##"+e.getMessage());
        }

    }
    /**
     * Bound to the main looper, so refreshRunnable always runs on the UI thread; the reference to
     * the activity is weak.
     */
    public class ActivityHandler extends Handler {
        private WeakReference activityRef;

        public ActivityHandler(FolderTrackRecyclerActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FolderTrackRecyclerActivity activity = (FolderTrackRecyclerActivity)activityRef.get();
        }
    }
}
