/*
 * Shows the music service's play queue in a RecyclerView and keeps it in step with broadcasts from
 * the rest of the app. onCreate binds to the service, registers a receiver, builds the adapter
 * over the tracks list and starts a full background load. Broadcasts are debounced through the
 * main-looper handler: each one cancels any pending copy of its runnable and reposts it, so a
 * burst of events leads to one queue diff, one full reload or one scroll to the playing row. Both
 * background tasks also overwrite the application-wide musicList cache. onDestroy drops pending
 * callbacks before unregistering the receiver and unbinding.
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
import android.view.View;
import android.view.WindowManager;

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

import kx.music.equalizer.player.MediaUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.adapter.TrackAdapter;
import kx.music.equalizer.player.loader.TrackLoader;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.ActivityResultUtils;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.util.DialogHelper2;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.TrackMenuHelper;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.EqualizerView;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

public class NowPlayingRecyclerActivity extends Activity implements ServiceConnection, TrackMenuHelper.TrackMenuListener, AnimationPolicy {

    /**
     * The same instance is handed to the adapter and to TrackMenuHelper, so every update clears
     * and refills it in place rather than assigning a new list.
     */
    private ArrayList<Music> tracks = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this activity; onDestroy stops it and sets it
     * back to null.
     */
    public static EqualizerView equalizerView;

    /**
     * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy.
     */
    private MediaUtils.ServiceToken serviceToken;
    /**
     * Main-looper handler that the receiver uses to delay and coalesce its runnables.
     */
    private ActivityHandler handler;

    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    /**
     * Last state reported by the RecyclerView scroll listener, returned by getMode.
     */
    private int scrollState;
    /**
     * Row whose item menu was opened last; stays -1 until a menu is shown, and cover broadcasts
     * redraw only this row.
     */
    private int selectedPosition = -1;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread, where
     * tracks and the adapter are touched.
     */
    public class ActivityHandler extends Handler {
        private WeakReference<NowPlayingRecyclerActivity> activityRef;

        public ActivityHandler(NowPlayingRecyclerActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            NowPlayingRecyclerActivity activity = this.activityRef.get();
        }
    }

    /**
     * Posted with a 500 or 800 ms delay by the receiver; the started task reconciles tracks with
     * the service queue through a diff.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("", "##addOrReduceDataRunnable");
            new DiffUpdateTask(NowPlayingRecyclerActivity.this).execute();
        }
    };

    /**
     * Posted 500 ms after a metachanged broadcast to mark the playing row.
     */
    Runnable metaChangedRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToPlaying();
        }
    };

    /**
     * Posted on a widget reload broadcast; unlike refreshRunnable it replaces the whole list
     * without diffing.
     */
    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            new ReloadTracksTask(NowPlayingRecyclerActivity.this).execute();
        }
    };

    /**
     * Loads the queue off the UI thread, then in onPostExecute compares it with tracks and chooses
     * between a full replace and per-row insert or remove notifications.
     */
    private static class DiffUpdateTask extends AsyncTask<Boolean, Void, ArrayList<Music>> {
        private WeakReference<NowPlayingRecyclerActivity> activityRef;

        public DiffUpdateTask(NowPlayingRecyclerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Music> doInBackground(Boolean... params) {
            NowPlayingRecyclerActivity activity = this.activityRef.get();
            // The activity may already be collected; returning null makes onPostExecute skip all
            // work.
            if (activity == null) return null;
            ArrayList<Music> newTrackList = null;
            try {
                newTrackList = TrackLoader.loadQueue(activity, MusicService.instance);
                // Any exception from loading or from the cache update is logged and swallowed;
                // because newTrackList is assigned first, a failure in the cache update still
                // returns the loaded list.
                if (MyApplication.getInstance().musicList == null) {
                    //创建一个新的歌曲缓存
                    MyApplication.getInstance().musicList = new ArrayList<>(newTrackList.size());
                }
                //更新歌单
                MyApplication.getInstance().musicList.clear();
                MyApplication.getInstance().musicList.addAll(newTrackList);
            } catch (Exception e) {
                Logger.d("getSongDataError", "--异常##" + e.getMessage());
            }
            return newTrackList;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> newTrackList) {
            super.onPostExecute(newTrackList);
            NowPlayingRecyclerActivity activity = this.activityRef.get();
            if (activity == null) return;
            // A cancelled task or a failed load leaves tracks and the adapter as they were.
            if (!this.isCancelled() && newTrackList != null) {
                if (activity.adapter != null) {
                    // Only the size and the index-to-track entries of this map are used below to
                    // pick a branch and apply changes.
                    LinkedHashMap<Integer, Music> deleteMap = DiffUtils.diff(activity.tracks, newTrackList);
                    // Only the sizes decide the direction. A queue that goes from 10 to 12 tracks
                    // takes the insert branch, and equal sizes with differences replace the list.
                    boolean isAdd = activity.tracks.size() < newTrackList.size();//判断数据改变是增加还是减少
                    Logger.d("", "##tracklist=" + activity.tracks.size() + " song.size=" + newTrackList.size());

                    // Example: 10 tracks to 10 with 2 entries replaces everything; 10 to 17 with 7
                    // entries replaces everything; 10 to 13 with 3 entries takes the insert
                    // branch.
                    if (deleteMap.size() > 5 || (deleteMap.size() > 0 && activity.tracks.size() == newTrackList.size())) {
                        //大于5就全部刷新吧
                        Logger.d("", "##大于5条就全部刷新吧");
                        // Refilled in place and then passed to replaceData, so the adapter keeps
                        // working on the same list object.
                        activity.tracks.clear();
                        activity.tracks.addAll(newTrackList);
                        if (activity.adapter != null) {
                            activity.adapter.replaceData(activity.tracks);
                            activity.refreshList();
                        }
                    } else {
                        if (deleteMap.size() > 0 && isAdd) {
                            //新增数据
                            Logger.d("", "##小于5条就局部刷新");
                            try {
                                // Entries come in the order DiffUtils put them into the
                                // LinkedHashMap, and each add shifts later rows down by one, so
                                // each key is applied to the list as already changed by earlier
                                // entries. An out-of-range key throws from add and the catch below
                                // ends the loop.
                                for (Map.Entry<Integer, Music> entry : deleteMap.entrySet()) {
                                    activity.tracks.add(entry.getKey(), entry.getValue());
                                    activity.refreshList();
                                    activity.adapter.notifyItemInserted(entry.getKey());
                                    activity.adapter.notifyItemRangeChanged(entry.getKey(), activity.tracks.size() + 1);
                                }
                            } catch (Throwable e) {
                                Logger.d("", "Error##" + e.getMessage());
                            }
                        } else if (deleteMap.size() > 0 && !isAdd) {
                            //移除掉数据
                            Logger.d("", "移除歌曲");
                            try {
                                for (Map.Entry<Integer, Music> entry : deleteMap.entrySet()) {
                                    // intValue is needed so remove(int) deletes by index; passing
                                    // the Integer would call remove(Object) and delete by equality
                                    // instead.
                                    activity.tracks.remove(entry.getKey().intValue());
                                    activity.refreshList();
                                    activity.adapter.notifyItemRemoved(entry.getKey());
                                    activity.adapter.notifyItemRangeChanged(entry.getKey(), activity.tracks.size() - 1);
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
        }
    }

    /**
     * Reloads the queue and replaces the whole list; started at setup and by the widget reload
     * broadcast.
     */
    private static class ReloadTracksTask extends AsyncTask<Void, Void, ArrayList<Music>> {
        private WeakReference<NowPlayingRecyclerActivity> activityRef;

        public ReloadTracksTask(NowPlayingRecyclerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        protected ArrayList<Music> doInBackground(Void... params) {
            NowPlayingRecyclerActivity activity = this.activityRef.get();
            if (activity == null) return null;
            ArrayList<Music> newTrackList = null;
            try {
                newTrackList = TrackLoader.loadQueue(activity, MusicService.instance);
                // The cache is cleared or created, then filled with the loaded queue; a null
                // result makes addAll throw, which is logged.
                if (MyApplication.getInstance().musicList != null) {
                    MyApplication.getInstance().musicList.clear();
                } else {
                    MyApplication.getInstance().musicList = new ArrayList<>();
                }
                MyApplication.getInstance().musicList.addAll(newTrackList);
            } catch (Exception e) {
                Logger.d("getSongDataError", "--异常##" + e.getMessage());
            }
            return newTrackList;
        }

        @Override
        protected void onPostExecute(ArrayList<Music> newTrackList) {
            super.onPostExecute(newTrackList);
            NowPlayingRecyclerActivity activity = this.activityRef.get();
            if (activity == null) return;
            if (!this.isCancelled() && newTrackList != null) {
                // tracks is updated even when no adapter exists yet, so a later adapter built over
                // it sees the data.
                activity.tracks.clear();
                activity.tracks.addAll(newTrackList);
                if (activity.adapter != null) {
                    Logger.d("", "##这里重新替换了，长度为：" + newTrackList.size() + " " + activity.tracks.size());
                    activity.adapter.replaceData(activity.tracks);
                    activity.refreshList();
                }
            }
        }
    }

    /**
     * Row index where the current drag began, compared with the end position in onItemDragEnd.
     */
    private int dragFromPosition = 0;

    //拖动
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
            // A drag that ends where it began skips the service call. Example: dragging row 3 to
            // row 7 calls moveTrack(3, 7).
            if (dragFromPosition == pos) return;
            try {
                if (MusicService.instance != null) {
                    // Makes the service's queue order follow the row that was dragged on screen;
                    // with no service running nothing is moved there.
                    MusicService.instance.moveTrack(dragFromPosition, pos);
                }
                refreshList();
                if (adapter != null) {
                    // Rows passing the playing track shift its index, so the adapter is asked to
                    // locate it again.
                    adapter.findPlayingPosition();
                }
            } catch (Throwable e) {
                Logger.d("", "Error##" + e.getMessage());
            }
        }
    };


    /**
     * Needs adapter and recyclerView to be set, which is why setupRecyclerView calls it last.
     */
    private void setupDragAndSwipe() {
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Dragging starts from the drag_view handle only; false keeps long press free for the
        // dialog opened in setupItemListeners.
        adapter.enableDragItem(itemTouchHelper, R.id.drag_view, false);
        adapter.setOnItemDragListener(dragListener);
        adapter.openLoadAnimation(2);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored so getMode can report whether the list is idle or scrolling.
                NowPlayingRecyclerActivity.this.scrollState = newState;
            }
        });
    }

    /**
     * Must run before registerReceivers in onCreate so queued broadcasts find a handler; the
     * receiver still checks for null.
     */
    private void initHandler(Bundle savedInstanceState) {
        handler = new ActivityHandler(this);
    }

    /**
     * tracks is empty when the adapter is created; the ReloadTracksTask started here fills it
     * later.
     */
    private void setupRecyclerView() {
        PreferenceManager.getDefaultSharedPreferences(this);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(this));
        adapter = new TrackAdapter(this, R.layout.item_recycler_nowplaying_list, tracks, true, false, this);
        recyclerView.setAdapter(adapter);
        // onPostExecute of this task runs on the main thread after this method returns, so the
        // listeners and drag setup below are in place before data arrives.
        new ReloadTracksTask(this).execute();

        setupItemListeners();

        setupDragAndSwipe();

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;
            Logger.d("", "##receiver:" + action);
            switch (action) {
                //封面刷新
                case "kx.music.equalizer.player.pro.reset.cover":
                case "kx.music.equalizer.player.pro.update.cover":
                    //当封面更新的时候，刷新
                    if (selectedPosition != -1) {
                        adapter.notifyItemChanged(selectedPosition);
                    }
                    break;
                case "kx.music.equalizer.player.pro.metachanged":
                    if (handler != null) {
                        // Removing before posting debounces: three broadcasts 100 ms apart give a
                        // single run 500 ms after the last one.
                        handler.removeCallbacks(metaChangedRunnable);
                        handler.postDelayed(metaChangedRunnable, 500);
                    }
                    break;
                case "kx.music.equalizer.player.pro.update_current_playlist":
                case "kx.music.equalizer.player.pro.playlist_addsongs":
                    if (handler != null) {
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable, 500);
                    }
                    break;
                // These removal-type actions wait 800 ms instead of 500 ms before the same diff
                // refresh.
                case "kx.music.equalizer.player.proaction_track_current_item_notify":
                case "kx.music.equalizer.player.pro.playlist_removesongs":
                case "SONGS_FILTER_BROADCAST":
                case "DELTE_FILE_SUCCESS":
                case "action_bulk_delete_notify":
                    if (handler != null) {
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable, 800);
                    }
                    break;
                // Widget reloads go through ReloadTracksTask rather than the diff.
                case "kx.music.equalizer.player.pro.LIST_WIDGET_RELOAD":
                    if (handler != null) {
                        handler.removeCallbacks(reloadRunnable);
                        handler.postDelayed(reloadRunnable, 500);
                    }
                    break;
            }
        }
    };


    /**
     * Every action handled by the receiver's switch is added here; an action missing from the
     * filter would never reach it.
     */
    private void registerReceivers() {
        final IntentFilter filter = new IntentFilter();
        //封面刷新
        filter.addAction("kx.music.equalizer.player.pro.reset.cover");
        filter.addAction("kx.music.equalizer.player.pro.update.cover");
        //播放状态和播放列表改变
        filter.addAction("kx.music.equalizer.player.pro.metachanged");
        filter.addAction("kx.music.equalizer.player.pro.update_current_playlist");
        filter.addAction("kx.music.equalizer.player.pro.playlist_addsongs");
        filter.addAction("kx.music.equalizer.player.pro.playlist_removesongs");
        filter.addAction("kx.music.equalizer.player.pro.LIST_WIDGET_RELOAD");
        //其他
        filter.addAction("kx.music.equalizer.player.proaction_track_current_item_notify");
        filter.addAction("action_bulk_delete_notify");
        filter.addAction("SONGS_FILTER_BROADCAST");
        filter.addAction("DELTE_FILE_SUCCESS");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.track_recyclerview);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to ActivityResultUtils only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityResultUtils.handleActivityResult(NowPlayingRecyclerActivity.this, requestCode, resultCode, data);
        }
    }

    /**
     * Order matters: the handler exists before the receiver is registered, and findViews runs
     * before setupRecyclerView, which uses recyclerView.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setupStatusBar();

        initHandler(savedInstanceState);

        setContentView(R.layout.track_reclyer_list_nowplaying);

        // The activity itself is the ServiceConnection for this binding.
        serviceToken = MediaUtils.bindToService(this, this);

        findViews();

        registerReceivers();

        setupRecyclerView();
    }

    /**
     * Stops and clears the static equalizer views, including the one held by
     * TrackBrowserRecyclerActivity, then drops pending runnables so no task starts after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        if (NowPlayingRecyclerActivity.equalizerView != null) {
            NowPlayingRecyclerActivity.equalizerView.stopAll();
            NowPlayingRecyclerActivity.equalizerView = null;
        }
        if (TrackBrowserRecyclerActivity.secondaryEqualizer != null) {
            TrackBrowserRecyclerActivity.secondaryEqualizer.stopAll();
            TrackBrowserRecyclerActivity.secondaryEqualizer = null;
        }
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is guarded
            // and the error logged.
            unregisterReceiver(receiver);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        MediaUtils.unbindFromService(serviceToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Removes the same index from tracks and from the shared cache, which relies on both having
     * been filled from the same load. Example: 10 tracks, removing row 3 leaves 9, and rows 3 to 8
     * are marked changed.
     */
    @Override
    public void removeTrack(int itemPosition) {
        if (this.tracks == null || this.tracks.size() == 0 || itemPosition >= this.tracks.size()) {
            return;
        }
        if (this.adapter == null) return;
        Logger.d("", "##需要移除" + itemPosition);
        this.tracks.remove(itemPosition);
        if (MyApplication.getInstance().musicList != null) {
            try {
                if (MyApplication.getInstance().musicList.size() > itemPosition) {
                    MyApplication.getInstance().musicList.remove(itemPosition);
                }
            } catch (Throwable e) {
                Logger.d("", "Error##" + e.getMessage());
            }
        }
        refreshList();
        this.adapter.notifyItemRemoved(itemPosition);
        this.adapter.notifyItemRangeChanged(itemPosition, tracks.size() - itemPosition);
        // The playing row is found again by track id because the removal may have shifted it.
        int playPos = getPlayingPosition();
        this.adapter.notifyPlaybackPosition(playPos);
    }

    //更新歌曲信息页面
    @Override
    public void updateTrack(int itemPosition, String name, String album, String singer) {
        if (this.tracks == null || this.tracks.size() == 0 || itemPosition >= this.tracks.size()) {
            return;
        }
        Music itemTrack = this.tracks.get(itemPosition);
        itemTrack.setTitle(name);
        itemTrack.setAlbum(album);
        itemTrack.setArtist(singer);
        this.tracks.set(itemPosition, itemTrack);//更新歌单数据
        if (this.adapter != null) {
            this.adapter.notifyItemChanged(itemPosition);
        }
    }

    @Override
    public void onPositionChanged(int itemPosition) {
        if (this.adapter != null) {
            this.adapter.notifyItemChanged(itemPosition);
        }
    }

    /**
     * Returns the first row whose id equals the service's current track id, or -1 when the service
     * is absent, reports -1, or the id is not in tracks.
     */
    public int getPlayingPosition() {
        long currentId = -1;
        if (MusicService.instance != null) {
            currentId = MusicService.instance.getCurrentTrackId();
        }
        if (currentId == -1) return -1;
        for (int i = 0; i < this.tracks.size(); i++) {
            Music track = this.tracks.get(i);
            if (track.getId() == currentId) {
                return i;
            }
        }
        return -1;
    }

    private void setupItemListeners() {
        if (this.adapter == null) return;
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter == null || position < 0) return;
                if (MusicService.instance != null) {
                    try {
                        // Tapping the playing row pauses, tapping the current but paused row
                        // resumes, and any other row starts that position; the row index is used
                        // directly as the queue position.
                        if (MusicService.instance.isPlaying() &&
                                MusicService.instance.getQueuePosition() == position) {
                            MusicService.instance.pausePlayback();
                        } else if (MusicService.instance.getQueuePosition() == position) {
                            MusicService.instance.startPlayback();
                        } else {
                            MusicService.instance.playPosition(position);
                        }
                    } catch (Throwable e) {
                        Logger.d("", "Error##" + e.getMessage());
                    }
                    //再次更新当前播放状态
                    NowPlayingRecyclerActivity.this.adapter.notifyPlaybackPosition(position);
                }
            }
        });

        this.adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Long press opens dialog type 1; dragging does not use long press.
                DialogHelper2.showDialog(NowPlayingRecyclerActivity.this, 1);
                return true;
            }
        });

        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // When DeviceUtils.isClickAllowed returns false the tap is dropped.
                if (!DeviceUtils.isClickAllowed()) return;
                showTrackMenu(NowPlayingRecyclerActivity.this, view, position);
            }
        });
    }

    /**
     * Records the row first so cover broadcasts can redraw it, and passes this as listener so
     * removeTrack and updateTrack results come back here.
     */
    private void showTrackMenu(final Activity activity, View view, int position) {
        this.selectedPosition = position;
        TrackMenuHelper.showMenu(activity, view, tracks, position, "nowplaying", this);
    }

    private void refreshList() {
    }

    /**
     * From Lollipop the layout extends under a black status bar; on KitKat the translucent status
     * flag is used; any failure is logged.
     */
    protected void setupStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.BLACK);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                winParams.flags = winParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        } catch (Exception e) {
            Logger.d("测试", "--异常#TrackBrowserActivity#setStatusBar#" + e.getMessage());
        }
    }

    /**
     * Lets the animation policy see the current RecyclerView scroll state.
     */
    @Override
    public int getMode() {
        return this.scrollState;
    }

    /**
     * Requires both the track id and the index to match the service. Example: the same song queued
     * at rows 2 and 6 with queue position 6 selects row 6, where getPlayingPosition would return
     * 2.
     */
    private void scrollToPlaying() {
        if (MusicService.instance == null) return;
        long currentTrackId = MusicService.instance.getCurrentTrackId();
        int currentpos = MusicService.instance.getQueuePosition();
        int playingPosition = -1;

        for (int i = 0; i < this.tracks.size(); i++) {
            Music track = this.tracks.get(i);
            if (track.getId() == currentTrackId && i == currentpos) {
                playingPosition = i;
                break;
            }
        }

        if (this.adapter != null && playingPosition != -1) {
            // The adapter receives one less than the matched row, e.g. row 4 is passed as 3; no
            // match leaves the adapter untouched.
            this.adapter.notifyPlaybackPositionWithHeader(playingPosition - 1);
        }
    }

}
