/*
 * Shows search results for the string in the launching intent's "query" extra. onCreate binds to
 * the playback service, registers a receiver and builds the adapter. SongLoadTask then runs the
 * search off the main thread and refills the results list that both the adapter and the item click
 * listener read. A bulk-delete or current-track broadcast reruns the same search. Tapping a row
 * opens an artist's or album's track list, or plays one song, and getMode reports the list's
 * scroll state to the animation code.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.adapter.SearchAdapter;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.NavigationHelper;
import kx.music.equalizer.player.util.StatusBarHelper;
import model.Album;
import model.Artist;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.model.SearchItem;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class QueryBrowserRecyclerActivity extends Activity
        implements ServiceConnection, View.OnClickListener, AnimationPolicy {
    private RecyclerView trackRecycler;
    private String query;
    private GiftSwitchView giftView;
    private RelativeLayout noMusicLayout;
    private ImageView menuButton;
    private MediaUtils.ServiceToken serviceBinding;
    private int scrollState;
    /**
     * The one list the adapter is built on and the click listener indexes by position; loads
     * refill it in place rather than replacing the object, so both keep reading the same rows.
     */
    private ArrayList<SearchItem> results = new ArrayList<>();
    private SearchAdapter searchAdapter;

    @Override
    public void onCreate(final Bundle icicle) {

        super.onCreate(icicle);
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setStatusBarColor();
        initHandler(icicle);
        setContentView(R.layout.query_recycler_activity);
        serviceBinding = MediaUtils.bindToService(this, this);
        // findViews must follow setContentView, and initAdapter must follow findViews because it
        // uses trackRecycler and starts the first load; swapping either pair fails with a null
        // view.
        findViews();
        registerReceivers();
        initAdapter();

    }

    /**
     * Shows the no-music layout for an empty list and hides it for a non-empty one, changing it
     * only when it is in the opposite state; a null list leaves it untouched, so a failed load
     * keeps whatever was shown.
     */
    private void updateEmptyView(ArrayList<SearchItem> results) {
        if (results == null) return;
        if (results.size() == 0) {
            if (noMusicLayout != null && noMusicLayout.getVisibility() == View.GONE) {
                noMusicLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (noMusicLayout != null && noMusicLayout.getVisibility() == View.VISIBLE) {
                noMusicLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupRecycler(){
        // The scale-in animation plays on every bind, not only the first time a row appears,
        // because isFirstOnly is false.
        searchAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        searchAdapter.isFirstOnly(false);
        trackRecycler.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Kept for getMode; it stays 0 (idle) until the first scroll.
                scrollState = newState;
            }
        });
    }

    protected void setStatusBarColor(){
        StatusBarHelper.setColor(this, getResources().getColor(R.color.pagertop));
    }


    private void initHandler(Bundle savedInstanceState) {
        new ActivityHandler(this);
    }

    private void initAdapter() {
        trackRecycler.setLayoutManager(new RecyclerViewBugLayoutManager(this));
        searchAdapter = new SearchAdapter(this, R.layout.item_recycler_search,
                results, this);
        trackRecycler.setAdapter(searchAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            // The query is read only here; with no extra no load starts, the list stays empty and
            // the no-music layout stays hidden as findViews left it.
            query = intent.getStringExtra("query");
            if (query!=null){
                Logger.d("","##开始请求数据");
                new SongLoadTask(this).execute();
            }
        }
        setItemClickListener();
        setupRecycler();
    }

    /**
     * Holds the activity weakly so a pending search does not keep a destroyed screen alive; if the
     * activity has been collected, both steps return without doing anything.
     */
    private static class SongLoadTask extends AsyncTask<Void, Void, ArrayList<SearchItem>> {
        private WeakReference<QueryBrowserRecyclerActivity> activityRef;

        public SongLoadTask(QueryBrowserRecyclerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<SearchItem> doInBackground(Void... voids) {
            QueryBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return null;
            ArrayList<SearchItem> temp = null;
            // Any exception is logged and turned into a null result, which onPostExecute ignores,
            // so the screen keeps its previous rows.
            try {
                temp = DiffUtils.querySearchItems(activity, activity.query);
            } catch (Exception e) {
                Logger.d("getSongDataError", "--异常##"+e.getMessage());
            }
            return temp;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchItem> songs) {
            super.onPostExecute(songs);
            QueryBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return;
            if (isCancelled()) {
                return;
            }
            // Only a non-null result changes the screen; an empty one shows the no-music layout
            // and empties the adapter.
            if (songs != null) {
                activity.updateEmptyView(songs);
                Logger.d("","##go to this"+songs.size());
                // Clearing and refilling the same list keeps the adapter and click listener on one
                // object.
                activity.results.clear();
                activity.results.addAll(songs);
                if (activity.searchAdapter != null) activity.searchAdapter.replaceData(activity.results);
            }
        }
    }

    /**
     * Each matching broadcast starts a new search task; when several overlap, the last one to
     * finish decides what is shown.
     */
    private BroadcastReceiver trackChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "action_bulk_delete_notify":
                case "kx.music.equalizer.player.proaction_track_current_item_notify": {
                    new SongLoadTask(QueryBrowserRecyclerActivity.this).execute();
                    break;
                }
            }
        }
    };

    private void registerReceivers() {
        IntentFilter f = new IntentFilter();
        f.addAction("action_bulk_delete_notify");
        f.addAction("kx.music.equalizer.player.proaction_track_current_item_notify");
        // Not exported, so broadcasts from other apps do not reach it.
        ContextCompat.registerReceiver(this, trackChangeReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void findViews() {
        trackRecycler = findViewById(R.id.track_recyclerview);
        giftView = findViewById(R.id.iv_gift_cover);
        noMusicLayout = findViewById(R.id.rl_no_music);
        menuButton = findViewById(R.id.menu_btn);
        // Starts hidden; only a finished load with zero results shows it.
        noMusicLayout.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
    }

    private void setItemClickListener(){
        if (searchAdapter == null) return;
        searchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The main screen's overlay is hidden when its panel is collapsed, before the
                // position is checked, so this runs even for a stale tap.
                if (!MainActivity.panelExpanded && MainActivity.instance != null){
                    MainActivity.instance.hideOverlay();
                }
                // Guards against a position that no longer exists after a reload shrank the list.
                if (position < 0 || position >= results.size()) return;
                // item types: 1 = artist, 2 = album, 0 = song
                if (results.get(position).getType() == 1){
                    Logger.d("测试","搜索页点击Artist!");
                    Artist artist = results.get(position).getArtist();
                    if (artist == null) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Artist and album taps open the same track-list type, and the target tells
                    // them apart only by which extra key carries the id, written as a decimal
                    // string (id 42 becomes "42"). CLEAR_TOP clears any screens above an existing
                    // instance of the target in the task.
                    intent.setDataAndType(Uri.EMPTY, "kx.music.equalizer.player.pro" + ".cursor.dir/track2");
                    intent.putExtra(MediaStore.Audio.Artists.Albums.ARTIST, Long.valueOf(artist.getId()).toString());
                    intent.putExtra("isFromSearch", true);
                    startActivity(intent);
                }
                else if (results.get(position).getType() == 2){
                    Logger.d("测试","搜索页点击Album!");
                    Album album = results.get(position).getAlbum();
                    if (album == null) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(Uri.EMPTY, "kx.music.equalizer.player.pro" + ".cursor.dir/track2");
                    intent.putExtra(MediaStore.Audio.Media.ALBUM, Long.valueOf(album.getId()).toString());
                    intent.putExtra("isFromSearch", true);
                    startActivity(intent);
                }
                else if (results.get(position).getType() == 0) {
                    Logger.d("测试","搜索页点击其它1!");
                    Music music = results.get(position).getMusic();
                    if (music == null) return;
                    try {
                        // The song is passed as a one-element id array with start index 0.
                        long[] list = new long[1];
                        list[0] = music.getId();
                        MediaUtils.playAll(QueryBrowserRecyclerActivity.this, list, 0);
                    } catch (Throwable e) {
                        Logger.d("", "Error##" + e.getMessage());
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NavigationHelper.finishWithTransition(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The menu button leaves the screen through the same transition helper used on back.
            case R.id.menu_btn: {
                NavigationHelper.finishWithTransition(this);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the gift view, unregisters the receiver, then unbinds with the token saved in
        // onCreate; unregister is wrapped because it throws if the receiver is not registered.
        super.onDestroy();
        if (giftView != null) giftView.release();
        try {
            unregisterReceiver(trackChangeReceiver);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        MediaUtils.unbindFromService(serviceBinding);
    }

    /**
     * The service binding is held only for the screen's lifetime; neither callback acts on the
     * binder.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public int getMode() {
        return scrollState;
    }

    /**
     * Runs on the main looper whatever thread creates it, and keeps the activity only through a
     * weak reference.
     */
    public class ActivityHandler extends Handler{
        private WeakReference<QueryBrowserRecyclerActivity> activityRef;
        public ActivityHandler(QueryBrowserRecyclerActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QueryBrowserRecyclerActivity activity = activityRef.get();
            if (activity == null) return;

        }
    }

}
