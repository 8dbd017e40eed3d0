/*
 * Shows the device's playlists in a RecyclerView and keeps that list current while the screen is
 * open. onCreate styles the status bar, binds to the playback service, finds the list view,
 * registers a receiver for app-internal broadcasts and then builds the adapter over the shared
 * playlists field and starts the first load. Incoming broadcasts either rebind one row, run
 * ReloadTask (swap in fresh data) or run FullReloadTask (diff against playlists and animate
 * inserts or removals). Row taps send a GotoTrack or GotoTrackEdit broadcast and save the chosen
 * playlist in PlaybackPrefs, while row buttons and long presses open menus whose callbacks come
 * back through the listener methods.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.adapter.PlaylistAdapter;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.util.DialogHelper2;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.PlaybackPrefs;
import kx.music.equalizer.player.util.PlaylistIds;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.model.Playlist;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

public class PlaylistBrowserRecyclerActivity extends Activity implements ServiceConnection, TrackMenuHelper.PlaylistMenuListener, AnimationPolicy {

    /**
     * Static handle to an equalizer view; onDestroy sets it back to null so the static field does
     * not keep the view after the activity is gone.
     */
    public static EqualizerView sharedEqualizerView;
    private PlaylistAdapter adapter;
    private RecyclerView recyclerView;
    private MediaUtils.ServiceToken connection;
    private int scrollPosition;
    /**
     * Passed to PlaylistAdapter when it is built; FullReloadTask and removeItemAt edit this list
     * in place and then send adapter notifications, so they depend on it being the list the
     * adapter shows.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();


    /**
     * Four actions trigger a plain reload, a rename patches one row, adding or removing songs
     * recounts one playlist (or reloads if no id is sent), and creating or deleting playlists runs
     * the diffing FullReloadTask.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A broadcast with no action matches no case, so it is dropped before the switch.
            if (action == null) return;

            Logger.d("", "##receive" + action);

            switch (action) {
                case "kx.music.equalizer.player.proaction_track_current_item_notify":
                case "action_bulk_delete_notify":
                case "DELTE_FILE_SUCCESS":
                case "SONGS_FILTER_BROADCAST":
                    Logger.d("", "##reload all");
                    new ReloadTask(PlaylistBrowserRecyclerActivity.this).execute();
                    break;
                case "UPDATE_PLAYLIST_SUCCESS"://播放列表重命名
                    if (intent == null) return;
                    // The position comes from the sender, so an index that no longer fits the
                    // adapter's data throws here; the catch logs it and the row is left unchanged.
                    try {
                        final String playlistName = intent.getStringExtra("rename");
                        // A missing extra yields -1, which fails the check below and skips the
                        // update.
                        int position = intent.getIntExtra("position", -1);
                        if (!TextUtils.isEmpty(playlistName) && adapter != null && position != -1) {
                            Playlist model = adapter.getData().get(position);
                            model.setName(playlistName);
                            adapter.setData(position, model);
                        }
                    } catch (Throwable e) {
                        Logger.d("", "Error##" + e.getMessage());
                    }
                    break;
                case "kx.music.equalizer.player.pro.playlist_removesongs"://歌单移除音乐文件需要刷新到playlists界面
                case "kx.music.equalizer.player.pro.playlist_addsongs": {
                    Logger.d("", "##receive PLAYLIST_ADDSONGS Or Remove");
                    // The default 0 only matters if the extra is present but holds 0;
                    // refreshPlaylist treats any id of 0 or below as a request for a full reload.
                    if (intent.hasExtra("playlist")) {
                        long playlist1 = intent.getLongExtra("playlist",0);
                        refreshPlaylist(playlist1);
                    } else {
                        new ReloadTask(PlaylistBrowserRecyclerActivity.this).execute();
                    }
                    break;
                }
                case "kx.music.equalizer.player.pro.add_reduce_playlist":
                    new FullReloadTask(PlaylistBrowserRecyclerActivity.this).execute();
                    break;
            }

        }
    };

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        setVolumeControlStream(AudioManager.STREAM_MUSIC); //让媒体的音量键生效，而不是振动模式

        setStatusBarStyle();
        setContentView(R.layout.recycler_list_activity);
        // The token is kept so onDestroy can unbind the same connection.
        connection = MediaUtils.bindToService(this, this);
        // Must run before setupList, which sets the layout manager and adapter on recyclerView.
        findViews();
        registerActions();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sharedEqualizerView != null) {
            sharedEqualizerView = null;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example if onCreate stopped before registerActions; the catch keeps the
        // unbind below running.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }

        // Unbind from the service
        MediaUtils.unbindFromService(connection);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Finds the row whose id matches and recounts only that playlist, e.g. id 42 at index 3:
     * getPlaylistLength is asked again and row 3 is rebound via setData. An id that is not in the
     * list does nothing, and ids of 0 or below (such as -1 for recently added or -9 for history)
     * fall through to a full ReloadTask.
     */
    public void refreshPlaylist(long playlist) {

        if (adapter == null) return;

        List<Playlist> list = adapter.getData();

        if (playlist > 0) {

            int position = -1;
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).getId() == playlist) {

                    position = i;

                    break;
                }
            }

            if (position == -1) return;

            //刷新自定义播放列表
            Playlist model = list.get(position);

            int songCount = DiffUtils.getPlaylistLength(this,playlist);//再次获取播放列表长度
            model.setLength(songCount);

            Logger.d("","##播放列表新的长度为：" + songCount);

            adapter.setData(position, model);
        } else {
            //刷新listView
            new ReloadTask(PlaylistBrowserRecyclerActivity.this).execute();
        }


    }

    /**
     * On Lollipop and later the layout-stable and fullscreen flags let content draw under the
     * status bar, which is then tinted with the pagertop color; on KitKat the translucent-status
     * flag is applied instead. Any exception is only logged, so a styling failure never stops
     * onCreate.
     */
    protected void setStatusBarStyle() {

        try {
            // >=5.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);

                getWindow().setStatusBarColor(getResources().getColor(R.color.pagertop));

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;

            }

        } catch (Exception e) {
            Logger.d("测试", "--异常#TrackBrowserActivity#setStatusBar#" + e.getMessage());

        }

    }

    /**
     * Both service callbacks are empty; the binding is only held open between onCreate and
     * onDestroy.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {

    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {

    }

    /**
     * Loads playlists on a worker thread, then compares them with the activity's playlists to
     * decide between a full swap and per-row animated changes. The activity is held weakly, so if
     * it has been collected both phases return without touching it.
     */
    private static class FullReloadTask extends AsyncTask<Void, Void, ArrayList<Playlist>> {
        private WeakReference<PlaylistBrowserRecyclerActivity> activityRef;

        public FullReloadTask(PlaylistBrowserRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Playlist> doInBackground(Void... voids) {

            PlaylistBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return null;

            ArrayList<Playlist> list = null;

            try {
                list = DiffUtils.loadPlaylists(activity);
            } catch (Exception e) {
                Logger.d("getSongDataError", "--异常##" + e.getMessage());
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Playlist> result) {
            super.onPostExecute(result);
            PlaylistBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return;

            if (!isCancelled() && result != null) {

                // 与老数据对比，找出变化的条目
                LinkedHashMap<Long, Integer> map = DiffUtils.diffPlaylists(activity.playlists, result);

                //判断是否是增加数据
                boolean isAdd = activity.playlists.size() < result.size();

                // Example: 4 old and 4 new with 1 change (same size, such as a rename) swaps the
                // whole list; 10 old and 3 new gives 7 changes (more than 5) and also swaps; 4 old
                // and 6 new with 2 changes takes the insert branch below.
                if (map.size() > 5 || (map.size() > 0 && activity.playlists.size() == result.size())) {
                    Logger.d("", "##大于5条就全部刷新吧");
                    activity.playlists.clear();
                    activity.playlists.addAll(result);
                    if (activity.adapter != null) {
                        activity.adapter.replaceData(activity.playlists);
                    }
                } else if (map.size() > 0 && isAdd) {//增加数据

                    Logger.d("", "##小于5条就局部刷新");
                    // Any exception ends the loop and is logged; entries already inserted stay in
                    // playlists and in the adapter.
                    try {

                        for (Map.Entry<Long, Integer> entry : map.entrySet()) {
                            Logger.d("", "##entry.getValue=" + entry.getValue());
                            // Each map value is used both as the index into result and as the
                            // insert position in playlists, so entries are applied in the map's
                            // iteration order and each insert shifts the rows after it.
                            activity.playlists.add(entry.getValue(), result.get(entry.getValue()));

                            //显示在adapter中
                            activity.adapter.notifyItemInserted(entry.getValue());
                            activity.adapter.notifyItemRangeChanged(entry.getValue(), activity.playlists.size() + 1);

                        }

                    } catch (Throwable e) {
                        Logger.d("", "Error##" + e.getMessage());
                    }

                } else if (map.size() > 0 && !isAdd) {//删除数据

                    Logger.d("", "移除歌曲");
                    //删除数据
                    try {
                        for (Map.Entry<Long, Integer> entry : map.entrySet()) {
                            Logger.d("", "##entry.getValue=" + entry.getValue());
                            // intValue() makes this call remove(int) by index; passing the Integer
                            // itself would call remove(Object) and look for an equal element
                            // instead.
                            activity.playlists.remove(entry.getValue().intValue());
                            //显示在adapter中
                            activity.adapter.notifyItemRemoved(entry.getValue());
                            activity.adapter.notifyItemRangeChanged(entry.getValue(), activity.playlists.size() - 1);

                        }
                    } catch (Throwable e) {
                        Logger.d("", "Error##" + e.getMessage());
                    }

                } else {
                    Logger.d("", "##找不到新数据");
                }
            }
        }
    }


    /**
     * Menu callback that drops one row without reloading. An empty list or a position at or past
     * the end returns early. Example: 5 rows, remove index 1, leaving 4, then the rows at indices
     * 1 through 3 are rebound so their positions are current.
     */
    @Override
    public void removeItemAt(int position) {

        if (playlists == null || playlists.size() == 0 || position >= playlists.size()) {
            return;
        }

        if (adapter == null) return;

        Logger.d("", "##需要移除" + position);

        //移除相关数据
        playlists.remove(position);

        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, playlists.size() - position);
    }

    /**
     * Plain reload: fetches every playlist off the main thread and hands the result to
     * adapter.replaceData, with no diffing or per-row animation. It stops without changes if the
     * activity was collected, the task was cancelled, loading failed (null) or no adapter exists
     * yet.
     */
    private static class ReloadTask extends AsyncTask<Void, Void, ArrayList<Playlist>> {
        private WeakReference<PlaylistBrowserRecyclerActivity> activityRef;

        public ReloadTask(PlaylistBrowserRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Playlist> doInBackground(Void... voids) {

            PlaylistBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return null;

            ArrayList<Playlist> list = null;

            try {
                list = DiffUtils.loadPlaylists(activity);
            } catch (Exception e) {
                Logger.d("getSongDataError", "--异常##" + e.getMessage());
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Playlist> result) {
            super.onPostExecute(result);
            PlaylistBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return;

            if (isCancelled()) return;

            if (result == null) return;

            if (activity.adapter == null) return;

            Logger.d("", "## albumItem size = " + result.size());

            activity.adapter.replaceData(result);

        }
    }

    /**
     * Both parameters are ignored; every call opens the DialogHelper2 menu dialog with argument 7.
     */
    private void showDialog(boolean longPress, int position) {

        DialogHelper2.showMenuDialog(this, 7);
    }

    /**
     * Overwrites row 0 with a fresh recently-added entry whose id -1 is the value openPlaylist
     * checks for, carrying the current track count from DiffUtils.
     */
    @Override
    public void addRecentlyAdded() {
        int songCount = DiffUtils.getTrackCount(this);

        if (adapter != null) {
            adapter.setData(0, new Playlist(-1, getString(R.string.recentlyadded), songCount));
        }
    }

    /**
     * AnimationPolicy reads this; it returns the last scroll state recorded by the listener in
     * initRecyclerView, which starts at 0 before any scroll.
     */
    @Override
    public int getMode() {
        return scrollPosition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("", "## 修改名称回调 ：" + resultCode);

    }

    /**
     * The action strings here must match the cases in updateReceiver's switch; an action left out
     * here is never delivered.
     */
    private void registerActions() {

        final IntentFilter filter = new IntentFilter();

        // Add or remove tracks to a playlist
        filter.addAction("kx.music.equalizer.player.pro.playlist_addsongs");
        filter.addAction("kx.music.equalizer.player.pro.playlist_removesongs");

        // Handle delete notifications
        filter.addAction("DELTE_FILE_SUCCESS");

        filter.addAction("kx.music.equalizer.player.proaction_track_current_item_notify");
        filter.addAction("action_bulk_delete_notify");

        filter.addAction("SONGS_FILTER_BROADCAST");
        filter.addAction("UPDATE_PLAYLIST_SUCCESS");
        filter.addAction("kx.music.equalizer.player.pro.add_reduce_playlist");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void findViews() {

        recyclerView = (RecyclerView) findViewById(R.id.track_recyclerview);
    }

    /**
     * The adapter is created before the first ReloadTask is started, so the load result always has
     * an adapter to go to, and before bindListeners and initRecyclerView, which both call methods
     * on it.
     */
    private void setupList() {

        ActivityHandler handler = new ActivityHandler(this);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));

        adapter = new PlaylistAdapter(this, R.layout.recycler_item_common, playlists, this);
        recyclerView.setAdapter(adapter);

        // Load data
        new ReloadTask(this).execute();
        bindListeners();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // isFirstOnly(false) lets the item animation play again each time a row comes into view,
        // not only the first time.
        adapter.openLoadAnimation(2);
        adapter.isFirstOnly(false);

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // This stores the RecyclerView scroll state (idle, dragging or settling), not
                    // an item position. It is read back through getMode.
                    PlaylistBrowserRecyclerActivity.this.scrollPosition = newState;
                }
            });
        }
    }

    /**
     * Handler bound to the main looper that holds the activity weakly; handleMessage only checks
     * that the activity still exists.
     */
    public class ActivityHandler extends Handler {
        private WeakReference<PlaylistBrowserRecyclerActivity> activityRef;

        public ActivityHandler(PlaylistBrowserRecyclerActivity activity) {

            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message what) {
            super.handleMessage(what);
            PlaylistBrowserRecyclerActivity activity = activityRef.get();

            if (activity == null) return;

        }
    }

    /**
     * Rows past the end of the data or an unready device end the call. Id -1 opens recently added
     * via GotoTrack; id -9 is resolved to the stored history playlist id and is skipped if that
     * lookup gives -1; any other id opens via GotoTrackEdit. Each opened case saves the same
     * string it broadcast under the playlist key.
     */
    private void openPlaylist(BaseQuickAdapter adapter, int position) {

        if (adapter.getData() == null || adapter.getData().size() <= position) return;

        Playlist model = (Playlist) adapter.getData().get(position);

        long playlist = model.id;

        if (!DeviceUtils.isDeviceReady()) return;

        if (playlist == -1) {
            Intent gotoTrack = new Intent("kx.music.equalizer.player.pro.GotoTrack");
            gotoTrack.putExtra("playlist", "recentlyadded");

            //告知点播的播放列表
            gotoTrack.putExtra("playlist_flag", true);
            sendBroadcast(gotoTrack);
            PlaybackPrefs.saveString(MyApplication.getInstance(), "playlist", "recentlyadded");//保存参数

        } else if (playlist == -9) {//播放历史
            long playlistId = PlaylistIds.getHistoryPlaylistId(this);
            if (playlistId != -1) {
                Intent gotoTrack = new Intent("kx.music.equalizer.player.pro.GotoTrackEdit");
                gotoTrack.putExtra("playlist", String.valueOf(playlistId));
                gotoTrack.putExtra("playlist_flag", true);
                sendBroadcast(gotoTrack);
                PlaybackPrefs.saveString(MyApplication.getInstance(), "playlist", String.valueOf(playlistId));//保存参数
            }

        } else {
            Intent gotoTrack = new Intent("kx.music.equalizer.player.pro.GotoTrackEdit");
            gotoTrack.putExtra("playlist", String.valueOf(playlist));
            gotoTrack.putExtra("playlist_flag", true);

            sendBroadcast(gotoTrack);
            PlaybackPrefs.saveString(MyApplication.getInstance(), "playlist", String.valueOf(playlist));//保存参数

        }

        // The swipe-back tip is shown once: the first time through, the toast appears and
        // isShowtip3 is written as false with a synchronous commit.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isShow = settings.getBoolean("isShowtip3", true);
        if (isShow) {
            Toast.makeText(MyApplication.getInstance(), getString(R.string.slide_right_back_title), Toast.LENGTH_SHORT).show();
            settings.edit().putBoolean("isShowtip3", false).commit();
        }

    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {

        openPlaylist(adapter, position);
    }

    /**
     * Returning true marks the long press as handled, so the normal click listener does not also
     * fire.
     */
    private boolean onItemLongClicked(BaseQuickAdapter adapter, View view, int position) {

        showDialog(true, position);
        return true;
    }

    private void onChildClicked(BaseQuickAdapter adapter, View view, int position) {

        // Child clicks come from views inside a row, and their popup menu only opens when
        // DeviceUtils reports the device as ready.
        if (DeviceUtils.isDeviceReady()) showItemMenu(adapter, view, position);
    }

    // Bind a listener to respond to list item clicks
    private void bindListeners() {

        if (adapter == null) return;

        // Each lambda's adapter parameter hides the field, so the handlers act on the adapter that
        // raised the event.
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClicked(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onChildClicked(adapter, view, position));
    }

    private void showItemMenu(BaseQuickAdapter adapter, View view, int position) {
        // The activity itself is passed as the TrackMenuHelper.PlaylistMenuListener, so menu
        // actions reach removeItemAt and addRecentlyAdded.
        TrackMenuHelper.showMenu(this, view, adapter, position, this);
    }

}
