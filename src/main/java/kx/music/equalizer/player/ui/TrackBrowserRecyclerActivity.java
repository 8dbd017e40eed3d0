/*
 * Shows a list of tracks: all songs, one playlist, album or artist, or search results, chosen by
 * the ids read from saved state or the intent. LoadTracksTask and DiffRefreshTask query on a
 * background thread and write into the shared tracks list on the main thread; syncTrackIds then
 * rebuilds the trackIds array that playback calls use. The receiver reacts to app broadcasts in
 * one of three ways: a delayed diff refresh through the handler, an immediate forced reload, or a
 * change to the playing-row highlight. The adapter holds a shuffle header first, so list index i
 * is adapter position i + 1 in the notify calls. onCreate must read the arguments and find the
 * views before setupList runs.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.view.Window;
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
import kx.music.equalizer.player.MediaUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.adapter.TrackAdapter;
import kx.music.equalizer.player.common.callback.DeleteCallback;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.ActivityResultUtils;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.util.DialogHelper;
import kx.music.equalizer.player.util.DialogHelper2;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.NavigationHelper;
import kx.music.equalizer.player.util.StatusBarHelper;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.dialog.ChoiceDialog;
import kx.music.equalizer.player.dialog.EditDialog;
import app.edit.MusicDialogs;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

/**
 * This class is used to display all the tracks.
 * It is also used to view the contents of a
 * playlist, album or artist.
 */
public class TrackBrowserRecyclerActivity extends Activity implements
        ServiceConnection, View.OnClickListener, TextWatcher, TrackMenuHelper.TrackMenuListener,
		AnimationPolicy {

    private RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance; each item click stores the clicked position here,
     * and it is -1 until the first click.
     */
    public static int lastPlayedPosition = -1;
    /**
     * True when restored as such, or when the intent action is ACTION_EDIT; it turns on drag
     * reordering, and below Android Q also the edit row layout.
     */
    private boolean editMode;
    /**
     * Shows the search title bar, gives the menu button its listener, and routes playFromPosition
     * to the search result screen.
     */
    private boolean fromSearch;
    TrackAdapter trackAdapter;
    /**
     * Rows shown by the adapter, in list order. Code that changes its length calls syncTrackIds
     * afterwards, so trackIds keeps the same order and size.
     */
    private ArrayList<Music> tracks = new ArrayList<>();
    private String albumId;
    private String artistId;
    /**
     * Holds either a numeric playlist id or one of the names "nowplaying" and "recentlyadded";
     * playFromPosition and updateTitle tell these apart.
     */
    private String playlistId;
    /**
     * Null means no filter; onTextChanged sets it, and refreshTracks clears it.
     */
    private String searchQuery;
    private long[] trackIds;
    private ImageView menuButton;
    private RelativeLayout searchLayout;
    private RelativeLayout noMusicLayout;
    /**
     * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy.
     */
    private MediaUtils.ServiceToken serviceToken;
    private View shuffleHeader;
    /**
     * Set when a drag starts and compared with the drop position when it ends.
     */
    private int dragFromPosition;
    private ImageView bulkButton;
    /**
     * Latest RecyclerView scroll state, reported through getMode; it is 0 until the first scroll
     * event.
     */
    private int scrollState;
    /**
     * Lets updateEmptyState add shuffleHeader back only once after the empty state removed all
     * headers.
     */
    private boolean headerRemoved;//shuffleHeader 被移除了？
    /**
     * Used only to post refreshRunnable with a delay and to cancel it.
     */
    private ActivityHandler handler;
    public static EqualizerView primaryEqualizer;
    public static EqualizerView secondaryEqualizer;

    /*
     * 持有活动弱引用的处理程序。
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<TrackBrowserRecyclerActivity> activityRef;

        /*
        * 用给定的活动实例创建一个处理程序对象。
        */
        public ActivityHandler(TrackBrowserRecyclerActivity activity) {
            // The main looper makes posted runnables run on the UI thread, where the adapter and
            // tracks are changed.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrackBrowserRecyclerActivity activity = activityRef.get();
        }
    }

    /**
     * Loads the list for the current playlist, album, artist and search query on a background
     * thread, then replaces all rows on the main thread. The weak reference lets a closed activity
     * be collected while the task is still pending.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<Music>> {
        private WeakReference<TrackBrowserRecyclerActivity> activityRef;
        /**
         * Passed through to DiffUtils.queryTracks; the one-argument constructor leaves it false.
         */
        private boolean forceReload = false;

        public LoadTracksTask(TrackBrowserRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public LoadTracksTask(TrackBrowserRecyclerActivity activity, boolean forceReload) {
            activityRef = new WeakReference<>(activity);
            this.forceReload = forceReload;
        }

        @Override
        protected ArrayList<Music> doInBackground(Void... voids) {
            TrackBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            ArrayList<Music> newTracks = null;
            try {
                // Any exception is logged and null is returned, and onPostExecute then keeps the
                // current list.
                newTracks = DiffUtils.queryTracks(activity, activity.playlistId,activity.albumId, activity.artistId, activity.searchQuery,forceReload);
            } catch (Exception e) {
                Logger.debug("getSongDataError", "--异常##" + e.getMessage());
            }
            return newTracks;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> list) {
            super.onPostExecute(list);
            TrackBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A cancelled task or a null result changes nothing on screen, not even the empty
            // state.
            if (!isCancelled() && list != null) {
                activity.updateEmptyState(list);
                Logger.debug("", "##go to this size=" + list.size());
                activity.tracks.clear();
                activity.tracks.addAll(list);
                if (activity.trackAdapter != null) {
                    activity.trackAdapter.replaceData(activity.tracks);
                    // trackIds is rebuilt only when an adapter exists to show the new data.
                    activity.syncTrackIds();
                }
            }
        }
    }

    /**
     * Always queries with forced reload, then compares the result with the list on screen. It
     * either replaces every row or applies single inserts or removes, so small changes do not
     * reload the whole list.
     */
    private static class DiffRefreshTask extends AsyncTask<Boolean, Void, ArrayList<Music>> {
        private WeakReference<TrackBrowserRecyclerActivity> activityRef;

        public DiffRefreshTask(TrackBrowserRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Music> doInBackground(Boolean... params) {
            TrackBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            ArrayList<Music> newTracks = null;
            try {
                newTracks = DiffUtils.queryTracks(activity, activity.playlistId, activity.albumId, activity.artistId, activity.searchQuery, true);
            } catch (Exception e) {
                Logger.debug("getSongDataError", "--异常##" + e.getMessage());
            }
            return newTracks;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> list) {
            super.onPostExecute(list);
            TrackBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (!isCancelled() && list != null && activity.trackAdapter != null) {
                activity.updateEmptyState(list);
                // The map's values are used as row indexes: into the new list when adding and into
                // tracks when removing.
                LinkedHashMap<Long, Integer> mapDatas = DiffUtils.diffTracks(activity.tracks, list);
                boolean isAdd = false;
                // A longer new list means the changes are handled as inserts; a list of the same
                // length or shorter takes the other branches.
                if (activity.tracks.size() < list.size()) {
                    isAdd = true;
                }

                // Example: 6 differing entries, or 2 entries with both lists of 10, lead to a full
                // replace, because an equal-size change cannot be shown as pure inserts or
                // removes.
                if (mapDatas.size() > 5 || (mapDatas.size() > 0 && activity.tracks.size() == list.size())) {//大于5是全部刷新
                    Logger.debug("", "##大于5条就全部刷新吧");
                    activity.tracks.clear();
                    activity.tracks.addAll(list);
                    if (activity.trackAdapter != null) {
                        activity.trackAdapter.replaceData(activity.tracks);
                        activity.syncTrackIds();
                    }
                } else if (mapDatas.size() > 0 && isAdd) {//添加，增量刷新
                    Logger.debug("", "##小于5条就局部刷新");
                    try {
                        // Entries are applied in the map's order, since a LinkedHashMap keeps
                        // insertion order; each insert moves the rows after it down by one.
                        for (Map.Entry<Long, Integer> entry : mapDatas.entrySet()) {
                            Logger.debug("", "##entry.getValue=" + entry.getValue());
                            activity.tracks.add(entry.getValue(), list.get(entry.getValue()));
                            activity.syncTrackIds();
                            activity.trackAdapter.notifyItemInserted(entry.getValue() + 1);
                            activity.trackAdapter.notifyItemRangeChanged(entry.getValue() + 1, activity.tracks.size() + 1);
                        }
                    } catch (Throwable e) {
                        Logger.debug("", "Error##" + e.getMessage());
                    }
                } else if (mapDatas.size() > 0 && !isAdd) {//移除，减量刷新
                    Logger.debug("", "移除歌曲");
                    try {
                        for (Map.Entry<Long, Integer> entry : mapDatas.entrySet()) {
                            Logger.debug("", "##entry.getValue=" + entry.getValue());
                            // intValue() picks ArrayList.remove(int index), not remove(Object),
                            // which would look for an Integer element and remove nothing.
                            activity.tracks.remove(entry.getValue().intValue());
                            activity.syncTrackIds();
                            activity.trackAdapter.notifyItemRemoved(entry.getValue() + 1);
                            activity.trackAdapter.notifyItemRangeChanged(entry.getValue() + 1, activity.tracks.size() - 1);
                        }

                        // Removals shift rows up, so the playing row is found again once all of
                        // them are done.
                        activity.trackAdapter.findPlayingPosition();
                    } catch (Throwable e) {
                        Logger.debug("", "Error##" + e.getMessage());
                    }
                } else {
                    Logger.debug("", "##找不到新数据");
                }
            }
        }
    }

    /**
     * Posted with a delay by the receiver. Each post first removes any pending copy, so a burst of
     * broadcasts runs a single DiffRefreshTask.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("", "##addOrReduceDataRunnable");
            new DiffRefreshTask(TrackBrowserRecyclerActivity.this).execute();
        }
    };

    /**
     * Active only in edit mode; it writes the final position of a dragged row into the MediaStore
     * playlist.
     */
    OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            dragFromPosition = pos;
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            int toPosition = pos;

            // A drop at the starting position writes nothing.
            if (dragFromPosition == toPosition) return;
            // playlistId must be a numeric playlist id here, because it is parsed as a long for
            // the MediaStore call.
            MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), Long.valueOf(playlistId), dragFromPosition, toPosition);
            // trackIds is rebuilt after the move, and the playing row is looked up again, since
            // row order may have changed.
            syncTrackIds();
            if (trackAdapter != null) trackAdapter.findPlayingPosition();
        }
    };

    /**
     * Must run after setContentView, because every view is looked up in that layout.
     */
    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.track_recyclerview);
        noMusicLayout = (RelativeLayout) findViewById(R.id.rl_no_music);
        noMusicLayout.setVisibility(View.GONE);
        searchLayout = (RelativeLayout) findViewById(R.id.title_search_layout);
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        searchLayout.setVisibility(fromSearch ? View.VISIBLE : View.GONE);
        if(fromSearch){
            menuButton.setOnClickListener(this);
            StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.pagertop));
        }
    }

    /**
     * Builds trackIds on demand if no load has done so yet, then starts playback of the whole list
     * from index 0.
     */
    private final View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (trackIds == null) syncTrackIds();
            MediaUtils.playTracks(TrackBrowserRecyclerActivity.this, trackIds, 0, true);
        }
    };

    /**
     * Opens the list screen without a preselected row, shown by -1.
     */
    private final View.OnClickListener bulkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playFromPosition(false,-1);
        }
    };

    /**
     * Each id string is parsed to a long, and a missing or unparsable id stays 0. The screen is
     * chosen in this order: search result, album or artist, numeric playlist, then all tracks. For
     * example, album "42" with no artist opens the album screen with artist 0 and album 42, and
     * playlist "nowplaying" falls through to openTracks with 0. pos is forwarded only on a long
     * click, otherwise -1.
     */
    private void playFromPosition(boolean fromLongClick,int pos){
        if(fromSearch){//从搜索界面进入
            Logger.debug("","##isFromSearch=true");
            long mAlbumId = 0;
            if (albumId != null) {
                try{
                    mAlbumId = Long.parseLong(albumId);
                }catch (Throwable e){
                    Logger.debug("","异常##"+e.getMessage());
                }
            }
            long mArtistId = 0;
            if (artistId != null) {
                try{
                    mArtistId = Long.parseLong(artistId);
                }catch (Throwable e){
                    Logger.debug("","异常##"+e.getMessage());
                }
            }
            DialogHelper2.openSearchResult(TrackBrowserRecyclerActivity.this, 8, mArtistId, mAlbumId,fromLongClick?pos:-1);
        }else{//从正常container进入
            Logger.debug("","#mAlbumId=#"+albumId+" mArtistId="+artistId+" mPlaylist="+playlistId);
            long mAlbumId = 0;
            if (albumId != null) {
                try{
                    mAlbumId = Long.parseLong(albumId);
                }catch (Throwable e){
                    Logger.debug("","异常##"+e.getMessage());
                }
            }
            long mArtistId = 0;
            if (artistId != null) {
                try{
                    mArtistId = Long.parseLong(artistId);
                }catch (Throwable e){
                    Logger.debug("","异常##"+e.getMessage());
                }
            }
            long mPlaylist = 0;
            // The two named lists are not numeric, so they are skipped, and mPlaylist stays 0 for
            // them.
            if (playlistId != null && !playlistId.equals("nowplaying") && !playlistId.equals("recentlyadded")) {
                try{
                    mPlaylist = Long.parseLong(playlistId);
                }catch (Throwable e){
                    Logger.debug("","异常##"+e.getMessage());
                }
            }
            if (mAlbumId != 0 || mArtistId != 0) {//进入实际列表
                //albumId 和 artistId 来源于父容器（相册或艺人）
                DialogHelper2.openAlbum(TrackBrowserRecyclerActivity.this, 4, mArtistId, mAlbumId, MainActivity.currentTitle,fromLongClick?pos:-1);
            } else {
                if(mPlaylist != 0){//进入播放列表
                    DialogHelper2.openPlaylist(TrackBrowserRecyclerActivity.this, 2, mPlaylist, MainActivity.currentTitle,fromLongClick?pos:-1);
                }else{//进入所有歌曲
                    // "recentlyadded" opens the track screen with a different mode value than the
                    // other non-numeric cases.
                    if (playlistId != null && playlistId.equals("recentlyadded")) {
                        DialogHelper2.openTracks(TrackBrowserRecyclerActivity.this, 3,fromLongClick?pos:-1);
                    }else{
                        DialogHelper2.openTracks(TrackBrowserRecyclerActivity.this, 0,fromLongClick?pos:-1);
                    }
                }
            }
        }
    }

    //刷新歌曲列表
    private void refreshTracks(){
        // Called when the search text is cleared. The cached full list is reused only when no
        // album, artist or playlist filter is set and the cache holds songs; otherwise the list is
        // queried again.
        searchQuery = null;
        if(albumId == null && artistId == null && playlistId == null
               && MyApplication.getInstance().musicListCopy != null && MyApplication.getInstance().musicListCopy.size() != 0){
            tracks.clear();
            tracks.addAll(MyApplication.getInstance().musicListCopy);
            // trackAdapter must already exist; onTextChanged is the only caller, and it can only
            // run after setupList has built the adapter.
            trackAdapter.replaceData(tracks);
            syncTrackIds();
            updateEmptyState(tracks);
        }else{
            Logger.debug("","##重新开始请求数据");
            new LoadTracksTask(TrackBrowserRecyclerActivity.this).execute();
        }
    }

    /**
     * Does nothing until setupList has created the adapter.
     */
    private void setAdapterListeners(){
        if(trackAdapter == null) return;
        trackAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When the adapter's data and trackIds differ in length, tracks is refilled from
                // the adapter, so position points into the same list that playback receives.
                if (trackIds == null || trackAdapter.getData().size() != trackIds.length) {//trackIds和trackAdapter的数据长度不一致
                    try{
                        tracks.clear();
                        tracks.addAll(trackAdapter.getData());
                        syncTrackIds();
                    }catch (Throwable e){
                        Logger.debug("","Error##"+e.getMessage());
                    }
                }
                MediaUtils.playTracks(TrackBrowserRecyclerActivity.this, trackIds, position, false);//trackIds
                //--------高亮--------
                trackAdapter.notifyPlaybackPositionWithHeader(position);
                // The overlay is hidden only while the main panel is collapsed and a MainActivity
                // instance exists.
                if(!MainActivity.panelExpanded && MainActivity.instance != null){
                    MainActivity.instance.hideOverlay();
                }
                lastPlayedPosition = position;
                //--------高亮--------
            }
        });
        trackAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                playFromPosition(true,position);
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
        trackAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(DeviceUtils.isDeviceReady()){
                    showItemMenu(TrackBrowserRecyclerActivity.this,view,position);
                }
            }
        });
    }

    /**
     * Updates the current list title and notifies the home page.
     */
    private void updateTitle() {
        if (playlistId != null) {
            if (playlistId.equals("nowplaying")) {
                MainActivity.currentTitle = getString(R.string.playlist_text);
            } else if (playlistId.equals("recentlyadded")) {
                MainActivity.currentTitle = getString(R.string.recentlyadded);
            } else {
                // Numeric playlist ids are turned into a name here; the two special names use
                // fixed strings instead.
                MainActivity.currentTitle = DiffUtils.getPlaylistName(playlistId);
            }
        } else if (albumId != null) {
            MainActivity.currentTitle = DiffUtils.getAlbumName(albumId);
        } else if (artistId != null) {
            MainActivity.currentTitle = DiffUtils.getArtistName(artistId);
        } else if (searchQuery != null) {
            MainActivity.currentTitle = getString(R.string.search_music);
        } else {
            MainActivity.currentTitle = getString(R.string.track);
        }

		// Search screens set the shared title but send no broadcast.
		if(!fromSearch){
			Intent intent = new Intent("kx.music.equalizer.player.pro.updatehometile");
			sendBroadcast(intent);
		}
    }

    /**
     * To show item menu.
     */
    private void showItemMenu(Activity activity, View menuButton, int position) {
		// Passing this as the listener sends menu results, such as removeTrack and updateTrack,
		// back to this activity.
		TrackMenuHelper.showMenu(activity, menuButton, tracks, position, playlistId, this);
	}

    /**
     * Playlist, delete and filter broadcasts schedule the delayed diff refresh. Cover changes
     * rebind all rows, a track change updates the highlight, and the service command notice forces
     * an immediate full reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            Logger.debug("","##receive"+action);
            switch (action) {
                case "kx.music.equalizer.player.pro.playlist_addsongs"://加入播放列表；加载歌曲
                    if(handler != null){
                        // Cancelling before posting means only the last of several quick
                        // broadcasts starts a refresh, 500 ms after it arrives.
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable,500);
                    }
                    break;
                case "kx.music.equalizer.player.pro.playlist_removesongs"://从播放列表移除；加载歌曲
                    if(handler != null){
                        handler.removeCallbacks(refreshRunnable);
                        // Removals wait 800 ms, longer than the 500 ms used for the other refresh
                        // triggers.
                        handler.postDelayed(refreshRunnable,800);
                    }
                    break;
                case "kx.music.equalizer.player.pro.playstatechanged"://播放状态改变；暂时未用
                    break;
                case "kx.music.equalizer.player.pro.metachanged"://播放歌曲改变；高亮

                    updateNowPlaying();

                    break;
                case "SONGS_FILTER_BROADCAST"://歌曲过滤完成；加载歌曲
                case "DELTE_FILE_SUCCESS"://删除文件；加载歌曲
                case "action_bulk_delete_notify"://批量删除；加载歌曲
					Logger.debug("","##need add or reduce");
					if(handler != null){
						handler.removeCallbacks(refreshRunnable);
						handler.postDelayed(refreshRunnable,500);
					}
					break;
                case "kx.music.equalizer.player.pro.update.cover":
                case "kx.music.equalizer.player.pro.reset.cover"://改变封面；刷新整个列表
                    if (trackAdapter != null) {
						// Cover changes keep the row count, so all rows are rebound instead of
						// diffing the list.
						trackAdapter.notifyDataSetChanged();
                    }
                    break;
                case "kx.music.equalizer.player.proaction_track_current_item_notify":
					Logger.debug("","##need add or reduce");
				    if(handler != null){
                    	handler.removeCallbacks(refreshRunnable);
                    	handler.postDelayed(refreshRunnable,500);
					}
					break;
                case "kx.music.equalizer.player.pro.musicservicecommand.notify"://重新加载歌曲
                	// Not debounced, and it bypasses the diff, so every row is replaced once the
                	// query returns.
                	new LoadTracksTask(TrackBrowserRecyclerActivity.this, true).execute();
                	break;
            }
        }
    };

	//刷新正在播放的歌曲
	private void updateNowPlaying(){
		// Linear search for the track the service is playing; the first row with that id is
		// highlighted. Example: current id 7 at index 3 gives notifyPlaybackPositionWithHeader(3).
		// If no row matches, the adapter is only told that the playing item changed.
		if(MusicService.instance == null) return;
		long id = MusicService.instance.getCurrentTrackId();
        int position = -1;
        for(int i = 0;i < tracks.size();i++){
            if(tracks.get(i).getId() == id){
                position = i;
                break;
            }
        }

		//更新高亮
        //position==-1是找不到当前歌曲
        if(trackAdapter != null && position != -1){
            trackAdapter.notifyPlaybackPositionWithHeader(position);
        }else if(trackAdapter != null && position == -1){
			trackAdapter.notifyPlayingItemChanged();
		}
	}

	//列表处于空状态
	private void updateEmptyState(ArrayList<Music> list){
		// A null list leaves the screen as it is.
		if(list == null) return;
		if(list.size() == 0){
			if(noMusicLayout != null && noMusicLayout.getVisibility() == View.GONE){
				noMusicLayout.setVisibility(View.VISIBLE);//Empty
			}
			if(trackAdapter != null){
				headerRemoved = true;
				// Removes every header view, not just shuffleHeader, and records this in
				// headerRemoved.
				trackAdapter.removeAllHeaderView();
			}
		}else{//重新添加shuffleHeader
			if(noMusicLayout != null && noMusicLayout.getVisibility() == View.VISIBLE){
				noMusicLayout.setVisibility(View.GONE);
			}
			// The header is added back only after it was removed, so repeated non-empty loads do
			// not stack headers.
			if(headerRemoved){
				headerRemoved = false;
				try{
					trackAdapter.addHeaderView(shuffleHeader);
				}catch (Throwable e){
					Logger.debug("","Error##"+e.getMessage());
				}
			}
		}
	}

	/**
	 * Must run after trackAdapter is created. It adds the shuffle header, the drag support for
	 * edit mode, row animation and scroll tracking.
	 */
	private void setupRecyclerFeatures(){
		// Inflated without a parent view, because the adapter places it as its first row.
		shuffleHeader = LayoutInflater.from(this).inflate(R.layout.shuffleall,null);
		shuffleHeader.setOnClickListener(shuffleClickListener);
		bulkButton = (ImageView) shuffleHeader.findViewById(R.id.iv_bulk);
		bulkButton.setOnClickListener(bulkClickListener);
		trackAdapter.addHeaderView(shuffleHeader);
		// Dragging starts from the row's drag_view handle, and dragListener then writes the new
		// order to the playlist.
		if (editMode) {//编辑模式
			ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(trackAdapter);
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
			itemTouchHelper.attachToRecyclerView(recyclerView);

			//设置拖拽支持
			trackAdapter.enableDragItem(itemTouchHelper, R.id.drag_view, false);
			trackAdapter.setOnItemDragListener(dragListener);
		}

		//加载动画
		trackAdapter.openLoadAnimation(2);
		trackAdapter.isFirstOnly(false);//重复使用动画

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Kept for getMode, which reports it to the adapter through the AnimationPolicy
				// interface.
				scrollState = newState;
			}
		});
	}

    /**
     * Rebuilds the track id array from the current list; an empty list
     * gives a single zero id.
     */
    private void syncTrackIds(){
        // The array is rebuilt from scratch each time. Example: three tracks with ids 11, 12 and
        // 15 give {11, 12, 15}, and an empty list gives a length of 1, not 0.
        trackIds = null;
        if(tracks == null || tracks.size() == 0){
            trackIds = new long[]{0};
            return;
        }
        trackIds = new long[tracks.size()];
        for(int i = 0;i < tracks.size();i++){
            trackIds[i] = tracks.get(i).getId();
        }
    }

    /**
     * Saved state wins over the intent, so a recreated activity keeps the list it showed before.
     * The handler is created here, before registerReceivers, so broadcasts always find it.
     */
    private void readArguments(Bundle savedInstanceState){
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            savedInstanceState.getLong("selectedtrack");
            albumId = savedInstanceState.getString("album");
            artistId = savedInstanceState.getString("artist");
            playlistId = savedInstanceState.getString("playlist");
            editMode = savedInstanceState.getBoolean("editmode", false);
            fromSearch = savedInstanceState.getBoolean("isFromSearch", false);
        }else{
            albumId = intent.getStringExtra("album");
            artistId = intent.getStringExtra("artist");
            playlistId = intent.getStringExtra("playlist");
            fromSearch = intent.getBooleanExtra("isFromSearch", false);
            if (intent.getAction() != null) {
                // With no intent action, editMode stays false.
                editMode = intent.getAction().equals(Intent.ACTION_EDIT);
            }
        }
        handler = new ActivityHandler(TrackBrowserRecyclerActivity.this);
    }

    private void setupList(){
        updateTitle();
        PreferenceManager.getDefaultSharedPreferences(this);

        //Instantiate your layout manager, and assign to the RecyclerView.
        RecyclerView.LayoutManager layoutManager = new RecyclerViewBugLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //Instantiate your adapter, and assign to the RecyclerView.
        int api = Build.VERSION.SDK_INT;
        // The edit layout and edit flag apply only in edit mode below Android Q (API 29);
        // otherwise the normal row layout is used.
        trackAdapter = new TrackAdapter(
                this,
                editMode && (api < Build.VERSION_CODES.Q) ? R.layout.item_recycler_edit_track : R.layout.item_recycler_track,
                tracks,
                editMode && (api < Build.VERSION_CODES.Q) ? true : false, true ,this);
        recyclerView.setAdapter(trackAdapter);

        // The cached full list is used only when no filter is set, the cache is non-empty, and
        // isAppInForeground is false. Otherwise the flag is cleared and a forced query runs, so a
        // later setup can use the cache.
        if (searchQuery == null && albumId == null && artistId == null  && playlistId == null 
               && MyApplication.getInstance().musicListCopy != null && MyApplication.getInstance().musicListCopy.size() != 0
               && !MyApplication.getInstance().isAppInForeground) {
            Logger.debug("","##allMusicList length="+MyApplication.getInstance().musicListCopy.size());
            tracks.clear();
            tracks.addAll(MyApplication.getInstance().musicListCopy);
            trackAdapter.replaceData(tracks);
            syncTrackIds();
        } else {
            if(MyApplication.getInstance().isAppInForeground){
                MyApplication.getInstance().isAppInForeground = false;
            }
            Logger.debug("","##开始请求数据");
            new LoadTracksTask(TrackBrowserRecyclerActivity.this,true).execute();
        }

        //设置所有的事件监听
        setAdapterListeners();
        //设置DragItemTouch相应的支持
        setupRecyclerFeatures();
    }

    /**
     * The receiver is not exported, so other apps cannot send it these actions; onDestroy
     * unregisters it.
     */
    private void registerReceivers() {
        IntentFilter f = new IntentFilter();
        f.addAction("kx.music.equalizer.player.pro.reset.cover");
        f.addAction("kx.music.equalizer.player.pro.update.cover");
        f.addAction("kx.music.equalizer.player.pro.playstatechanged");
        f.addAction("kx.music.equalizer.player.pro.metachanged");
        f.addAction("kx.music.equalizer.player.pro.playlist_addsongs");//加入播放列表
        f.addAction("kx.music.equalizer.player.pro.playlist_removesongs");//从播放列表移除
        f.addAction("kx.music.equalizer.player.proaction_track_current_item_notify");//加载歌曲
        f.addAction("action_bulk_delete_notify");//批量删除
        f.addAction("DELTE_FILE_SUCCESS");//删除文件
        f.addAction("SONGS_FILTER_BROADCAST");//歌曲过滤完成
        f.addAction("kx.music.equalizer.player.pro.musicservicecommand.notify");
        ContextCompat.registerReceiver(this, receiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

	/**
	 * On API 21 and up, the layout extends behind the status bar, which gets the pagertop color;
	 * API 19 and 20 take the other branch. Any exception is logged and ignored.
	 */
	protected void setStatusBarColor2(){
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				View decorView = getWindow().getDecorView();
				int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				decorView.setSystemUiVisibility(option);
				Window window = getWindow();
				window.setStatusBarColor(this.getResources().getColor(R.color.pagertop));
			} else if (Build.VERSION.SDK_INT >= 19) {
				WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
				localLayoutParams.flags = (localLayoutParams.flags | 0x4000000);
			}
		}catch (Exception e){
			Logger.debug("测试", "--异常#TrackBrowserActivity#setStatusBar#"+e.getMessage());
		}
	}

    /**
     * Skipped once the activity is destroyed. Cancel calls onCancelled only when a callback is
     * given, while confirm passes both the single id and the id array to DeleteConfirmListener,
     * which uses isSingleTrack to pick one.
     */
    public void confirmDelete(String message, long[] trackList, boolean isSingleTrack, long currentTrackAt, final DeleteCallback callback) {
		if(isDestroyed()) return;

        AlertDialog.Builder alertBuilder  = new AlertDialog.Builder(this, 4);
        alertBuilder.setTitle(getString(R.string.delete));
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(getString(R.string.cancels),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCancelled();
                }
                dialog.dismiss();
            }
        });
        alertBuilder.setPositiveButton(getString(R.string.comfirms),new DeleteConfirmListener(TrackBrowserRecyclerActivity.this,isSingleTrack,currentTrackAt,trackList,callback));

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        DialogHelper.showDialog(this, alertDialog);
    }

    @Override
    public void removeTrack(int position){
        if(tracks == null || tracks.size() == 0 || position >= tracks.size()) return;
        if(trackAdapter == null) return;
        Logger.debug("","##需要移除"+position);
        tracks.remove(position);
        syncTrackIds();
        trackAdapter.notifyItemRemoved(position+1);
        trackAdapter.notifyItemRangeChanged(position+1, tracks.size()-position);
        trackAdapter.findPlayingPosition();
    }

    @Override
    public void updateTrack(int position,String title,String album,String artist){
        if(tracks == null || tracks.size() == 0 || position >= tracks.size()) return;
        // The Music object is edited in place, and row position + 1 is rebound because of the
        // header.
        Music music = tracks.get(position);
        music.setTitle(title);
        music.setAlbum(album);
        music.setArtist(artist);
        tracks.set(position,music);
        if(trackAdapter != null){
            trackAdapter.notifyItemChanged(position+1);
        }
    }

    /**
     * The row's tags: the choice dialog, then the edit dialog, saved by saveTrackInfo.
     */
    public void editTrack(int position) {
        // position must be a valid index into tracks.
        Music music = tracks.get(position);
        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setChoiceListener(new TrackMenuListener(this, dialog, music.getTitle(), music.getArtist(), music.getAlbum(), music.getId()));
        dialog.show();
    }

    /**
     * Writes the tags to the library and shows them in the song's row.
     */
    void saveTrackInfo(EditDialog dialog, long trackId, String title, String artist, String album, TrackAdapter adapter) {
        // Every row whose id matches trackId is written and refreshed, not only the first match.
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == trackId) {
                MusicDialogs.editSongInfo(this, trackId, title, album, artist, tracks.get(i).getPath());
                updateTrack(i, title, album, artist);
            }
        }
        dialog.dismiss();
    }

    @Override
    public int getMode(){
        return scrollState;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Results are passed to ActivityResultUtils only on API 29 and up, the same level at which
        // onDestroy releases it.
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityResultUtils.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The comeFromSearch extra is checked first and simply finishes the activity. A search
        // screen navigates back, and any other screen asks the home page to go back by broadcast.
        if(v.getId() == R.id.menu_btn){
            boolean comeFromSearch = getIntent().getBooleanExtra("comeFromSearch",false);
            if(comeFromSearch){
                finish();
            }else if(fromSearch){
                NavigationHelper.navigateBack(this);
            }else{
                Intent intent = new Intent("kx.music.equalizer.player.pro.gotoback_image");
                sendBroadcast(intent);
            }
        }
    }

    /*
     * 初始化当前活动组件，并绑定播放服务。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the arguments are read before setupList picks the title and data, views
        // are found after setContentView, and the receiver is registered after the handler exists.
        super.onCreate(savedInstanceState);
       	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setStatusBarColor2();
        readArguments(savedInstanceState);
        setContentView(R.layout.track_recycler_list_activity);
        serviceToken = MediaUtils.bindToService(this, this);
        initViews();
        registerReceivers();
        setupList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("album", albumId);
        outState.putString("artist", artistId);
        outState.putString("playlist", playlistId);
        outState.putBoolean("editmode", editMode);
        outState.putBoolean("isFromSearch", fromSearch);
    }

    @Override
    protected void onDestroy() {
        // The static equalizer views are cleared so that this destroyed activity does not keep
        // them.
        if (primaryEqualizer != null) {
            primaryEqualizer = null;
        }
        if (secondaryEqualizer != null) {
            secondaryEqualizer = null;
        }
        if (handler != null) {
            // Removing the pending refresh stops a DiffRefreshTask from starting for a destroyed
            // activity.
            handler.removeCallbacks(refreshRunnable);
        }

        super.onDestroy();
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped and the error is logged.
            unregisterReceiver(receiver);
        }catch (Throwable e){
            Logger.debug("","Error##"+e.getMessage());
        }
        MediaUtils.unbindFromService(serviceToken);
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityResultUtils.release(this);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// When the adapter holds rows but trackIds is missing or of a different length, tracks
			// and trackIds are rebuilt from the adapter's data.
			if(trackAdapter != null && trackAdapter.getData().size() > 0 && (trackIds == null || trackAdapter.getData().size() != trackIds.length)){
				tracks.clear();
				tracks.addAll(trackAdapter.getData());
				syncTrackIds();
			}
		}catch (Throwable e){
			Logger.debug("","Error##"+e.getMessage());
		}
	}

    //ServiceConnection implement
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.debug(this.getClass().getSimpleName(), "##text.toString="+s.toString());
        // Clearing the text after a search restores the unfiltered list through refreshTracks.
        if ( TextUtils.isEmpty(s) && searchQuery != null && searchQuery.length() > 0 ) {//清空
            refreshTracks();
            return;
        }

        if ( TextUtils.isEmpty(s) || TextUtils.isEmpty(s)) {
            return;
        }
        // Each non-empty change starts a new LoadTracksTask with the new query, and every such
        // task replaces all rows when it finishes.
        searchQuery = s.toString();

        new LoadTracksTask(TrackBrowserRecyclerActivity.this).execute();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

	@Override
	public void onPositionChanged(int pos) {
	}
}
