/*
 * Shows the device's music folders in a RecyclerView and hands the chosen folder to the rest of
 * the app by broadcast. FolderLoadTask calls DiffUtils.loadFolders off the main thread and swaps
 * the result into the adapter, and folderReceiver starts a new load whenever one of its four
 * registered actions arrives. Tapping a row saves the folder path under the "folder" key,
 * broadcasts a GotoFolderTrack intent and shows a tip toast only the first time. A row's child
 * view opens a TrackMenuHelper menu whose callbacks (removeTrack, updateTrack, onPositionChanged)
 * update rows in place.
 */
package kx.music.equalizer.player.ui;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import common.media.storage.util.PathHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.adapter.FolderListAdapter;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.PlaybackPrefs;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.model.FolderItem;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

@SuppressLint({"SdCardPath", "NewApi"})
public class FolderBrowserRecyclerActivity extends Activity implements ServiceConnection, TrackMenuHelper.TrackMenuListener {

    private MediaUtils.ServiceToken serviceToken;
    private BaseQuickAdapter adapter;
    private RecyclerView recyclerView;
    // Starts empty and is handed to the adapter as its initial data, so the list shows nothing
    // until the first load task finishes.
    private ArrayList<FolderItem> folders = new ArrayList<>();
    // Created in setupContent and used only to post the delayed gotoFolderTrack call; onDestroy
    // clears its queue so that call cannot run after the activity is gone.
    private ActivityHandler handler;

    @SuppressLint("HandlerLeak")
    public class ActivityHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a destroyed activity in memory.
         */
        private WeakReference activityRef;

        @SuppressLint("NewApi")
        public ActivityHandler(FolderBrowserRecyclerActivity activity) {
            // Bound to the main looper, so posted runnables run on the UI thread and may touch
            // views.
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FolderBrowserRecyclerActivity activity = (FolderBrowserRecyclerActivity) activityRef.get();
        }
    }

    // 列表加载异步任务
    private static class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<FolderItem>> {

        /**
         * Weak for the same reason as the handler's reference: the task can outlive the activity
         * that started it.
         */
        private WeakReference activityRef;

        public FolderLoadTask(FolderBrowserRecyclerActivity activity) {
            activityRef = new WeakReference(activity);
        }

        /**
         * 任务耗时方法
         */
        @Override
        protected ArrayList<FolderItem> doInBackground(Void... ps) {
            // A null result here means the activity was already collected; onPostExecute treats
            // any null as "nothing to show".
            final FolderBrowserRecyclerActivity activity = (FolderBrowserRecyclerActivity) activityRef.get();
            if (null == activity) {
                return null;
            }
            try {
                // Any exception is logged and turned into null, which leaves the list as it was.
                return DiffUtils.loadFolders(activity);
            } catch (Exception e) {
                Logger.d("getSongDataError", "--异常##" + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<FolderItem> queues) {
            super.onPostExecute(queues);
            FolderBrowserRecyclerActivity activity = (FolderBrowserRecyclerActivity) activityRef.get();
            if (null == activity) {
                return;
            }
            // A cancelled task or a failed load changes nothing on screen, so a stale list is kept
            // rather than cleared.
            if (!isCancelled() && queues != null) {
                if (null != activity.adapter) {
                    Logger.d("", "## folder size = " + queues.size());
                    activity.adapter.replaceData(queues);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Volume keys on this screen adjust music playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyStatusBarStyle();
        setContentView(R.layout.recycler_list_activity);
        // The token is kept so onDestroy can unbind the same connection.
        this.serviceToken = MediaUtils.bindToService(this, this);
        // findViews must run before setupContent, which uses recyclerView. The receiver is
        // registered before setupContent creates the handler, so it checks the handler for null.
        findViews();
        registerReceivers();
        setupContent();
    }


    public void onServiceConnected(ComponentName classname, IBinder obj) {

    }

    public void onServiceDisconnected(ComponentName classname) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; any Throwable is only
        // logged so the unbind and handler cleanup below still run.
        try {
            this.unregisterReceiver(this.folderReceiver);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        MediaUtils.unbindFromService(this.serviceToken);
        // Drops a pending gotoFolderTrack runnable posted by the receiver.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置状态栏样式
     */
    protected void applyStatusBarStyle() {
        try {
            // API 21 and up: the layout extends under the status bar, which is tinted with
            // pagertop. API 19–20: the translucent-status bit is set in the window attributes
            // instead.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(getResources().getColor(R.color.pagertop));
            } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
            }
        } catch (Exception e) {
            Logger.d("测试", "--异常#TrackBrowserActivity#setStatusBar#" + e.getMessage());
        }
    }

    //加载动画
    private void initAnimation() {
        // Items scale in, and isFirstOnly(false) replays the animation every time a row comes on
        // screen, not just the first time.
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        adapter.isFirstOnly(false);
    }

    private void setupContent() {

        this.handler = new ActivityHandler(this);
        final RecyclerView.LayoutManager layoutManager = new RecyclerViewBugLayoutManager(this);

        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter = new FolderListAdapter(this, R.layout.recycler_item_common, folders);
        this.recyclerView.setAdapter(adapter);
        // onPostExecute is posted to the main thread, which is busy with onCreate, so the
        // listeners and animation below are in place before the data arrives.
        new FolderLoadTask(this).execute();
        bindAdapterListeners();
        initAnimation();
    }

    private void onItemSelectionChanged(boolean isSelected, int pos) {

    }

    private void registerReceivers() {
        final IntentFilter f = new IntentFilter();
        f.addAction("DELTE_FILE_SUCCESS");
        // 添加action
        f.addAction("kx.music.equalizer.player.proaction_track_current_item_notify");
        f.addAction("action_bulk_delete_notify");
        f.addAction("SONGS_FILTER_BROADCAST");
        // Not exported: only broadcasts sent from within this app reach folderReceiver.
        ContextCompat.registerReceiver(this, this.folderReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver folderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;
            Logger.d("", "##receive" + action);

            switch (action) {
                case "DELTE_FILE_SUCCESS":
                case "action_bulk_delete_notify":
                case "SONGS_FILTER_BROADCAST":
                    // Each broadcast starts its own task. Overlapping tasks can run, and whichever
                    // finishes last sets the list.
                    new FolderLoadTask(FolderBrowserRecyclerActivity.this).execute();
                    Logger.d("", "##need add or reduce");
                    break;
                case "kx.music.equalizer.player.proaction_track_current_item_notify":
                    new FolderLoadTask(FolderBrowserRecyclerActivity.this).execute();
                    if (FolderBrowserRecyclerActivity.this.handler != null) {
                        // The navigation is delayed a fixed 500 ms after the reload starts; it
                        // does not wait for that load to finish.
                        FolderBrowserRecyclerActivity.this.handler.postDelayed(new Runnable() {
                            public void run() {
                                gotoFolderTrack();
                            }
                        }, 500);
                    }
                    break;
            }
        }
    };

    /**
     * 查找视图
     */
    private void findViews() {
        this.recyclerView = findViewById(R.id.track_recyclerview);
    }

    /**
     * 进入音乐列表de新手教程
     */
    private void gotoFolderTrack() {
        // Unlike a tap, this sends the folder PathHelper reports as current, not a row's path.
        final String folder = PathHelper.getCurrentFolder();
        Intent leftIntent = new Intent("kx.music.equalizer.player.pro.GotoFolderTrack");
        leftIntent.putExtra("folder", folder);
        PlaybackPrefs.saveString(MyApplication.getInstance(), "folder", folder);
        sendBroadcast(leftIntent);
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(FolderBrowserRecyclerActivity.this);
        // The key defaults to true, so the tip shows once and is then switched off; commit writes
        // it synchronously.
        boolean isShow = pre.getBoolean("isShowtip4", true);
        if (isShow) {
            Toast.makeText(getApplicationContext(), getString(R.string.slide_right_back_title), Toast.LENGTH_SHORT).show();
            pre.edit().putBoolean("isShowtip4", false).commit();
        }
    }

    private void openFolderAt(final BaseQuickAdapter baseQuickAdapter, final int pos) {
        // Positions at or beyond the data size and null items are ignored, so a tap on a row
        // removed a moment earlier does nothing.
        final List<FolderItem> data = baseQuickAdapter.getData();
        if (data != null) {
            if (data.size() > pos) {
                final FolderItem folderItem = data.get(pos);
                if (null == folderItem)
                    return;
                // On devices that DeviceUtils does not support, a tap does nothing at all.
                if (DeviceUtils.isSupportedDevice()) {

                    Intent leftIntent = new Intent("kx.music.equalizer.player.pro.GotoFolderTrack");
                    leftIntent.putExtra("folder", folderItem.getPath());

                    PlaybackPrefs.saveString(MyApplication.getInstance(), "folder", folderItem.getPath());
                    sendBroadcast(leftIntent);
                    SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(FolderBrowserRecyclerActivity.this);
                    boolean isShow = pre.getBoolean("isShowtip4", true);
                    if (isShow) {
                        Toast.makeText(getApplicationContext(), getString(R.string.slide_right_back_title), Toast.LENGTH_SHORT).show();
                        pre.edit().putBoolean("isShowtip4", false).commit();
                    }
                }

            }
        }
    }

    /**
     * 列表点击进入下一级歌曲列表界面
     */
    private void onItemClicked(final BaseQuickAdapter baseQuickAdapter, final View view, final int pos) {
        openFolderAt(baseQuickAdapter, pos);
    }

    /**
     * 列表长按操作
     */
    private boolean onItemLongClicked(final BaseQuickAdapter baseQuickAdapter, final View view, final int pos) {
        // Returning true marks the long press as consumed, so no click follows it.
        onItemSelectionChanged(true, pos);
        return true;
    }

    /**
     * 列表内部项点击事件
     */
    private void onItemChildClicked(final BaseQuickAdapter baseQuickAdapter, final View view, final int pos) {
        // The overflow menu is shown only on supported devices, matching the tap behaviour.
        if (DeviceUtils.isSupportedDevice()) {
            showItemMenu(baseQuickAdapter, view, pos);
        }
    }

    /**
     * Item事件绑定
     */
    private void bindAdapterListeners() {
        if (null == adapter) return;
        // The casts tell the compiler which listener interface each lambda implements.
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (baseQuickAdapter, view, pos) -> onItemClicked(baseQuickAdapter, view, pos));
        adapter.setOnItemLongClickListener((BaseQuickAdapter.OnItemLongClickListener) (baseQuickAdapter, view, pos) -> onItemLongClicked(baseQuickAdapter, view, pos));
        adapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) (baseQuickAdapter, view, pos) -> onItemChildClicked(baseQuickAdapter, view, pos));
    }

    /**
     * 显示更多操作
     */
    private void showItemMenu(final BaseQuickAdapter baseQuickAdapter, View view, final int pos) {
        // Passing this as the listener routes the menu's results back into removeTrack,
        // updateTrack and onPositionChanged.
        TrackMenuHelper.showMenu(this, view, baseQuickAdapter, pos, this);
    }

    @Override
    public void removeTrack(int pos) {
        // Guards against an empty list or an out-of-range position: with 5 folders, pos 5 returns
        // at once.
        if (folders == null || folders.size() == 0 || pos >= folders.size()) return;
        if (null != adapter) {
            Logger.d("", "##需要移除"+pos);
            folders.remove(pos);
            adapter.notifyItemRemoved(pos);
            // Rebinds every row after the removed one so their positions stay correct: with 5
            // folders, removing pos 1 leaves 4 and rebinds 3 rows starting at 1.
            adapter.notifyItemRangeChanged(pos, folders.size() - pos);
        }
    }

    @Override
    public void updateTrack(int pos, String path, String trackName, String artistName) {
        // The path, track and artist arguments are not used; the row is simply rebound from its
        // current data.
        if (folders == null || folders.size() == 0 || pos >= folders.size()) return;
        if (null != adapter) {
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onPositionChanged(int pos) {
        if (null != adapter) {
            adapter.notifyItemChanged(pos);
        }
    }
}
