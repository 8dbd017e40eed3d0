/*
 * Lets the user tick rows of a track list and run one action on all of them: add to a playlist,
 * add to or remove from the queue, or delete. onCreate reads the intent and binds the music
 * service. The list itself is only loaded in onServiceConnected, which builds TrackAdapter2 and,
 * when the intent names a clicked row, marks and scrolls to it. Row taps and the select-all toggle
 * edit selectedPositions and allSelected, which the inner adapter reads to draw checkboxes. Each
 * action turns the positions into ids through getSelectedTrackIds and shows a toast instead when
 * none resolve.
 */
package kx.music.equalizer.player.ui;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.common.BulkActionListener;
import kx.music.equalizer.player.common.callback.DeleteCallback;
import kx.music.equalizer.player.loader.TrackLoader;
import kx.music.equalizer.player.util.ActivityStyleHelper;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.NavigationHelper;
import utils.ToastHelper;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;

/**
 * This is the bulk-selection screen for the tracks of one list (a folder, the queue, a playlist,
 * an album, an artist or all songs). Selection is kept as row positions and turned into track
 * ids only when an action runs.
 */
public class TrackFolderBulkActivity extends ListActivity implements
        OnClickListener, TextWatcher, OnCreateContextMenuListener, ServiceConnection,
        BulkActionListener {

    private LinearLayout selectAllView;
    private CheckBox selectAllCheckBox;
    private ListView listView;
    private TrackAdapter2 adapter;
    /**
     * Ids in list order, parallel to tracks; filled in onServiceConnected, so empty until the
     * service connects.
     */
    private long[] trackIds;
    private MediaUtils.ServiceToken serviceToken;
    private PopupMenu popupMenu;
    //声明图标
    private ImageView addPlaylistButton;
    private ImageView addQueueButton;
    private ImageView deleteButton;
    private ImageView menuButton;
    private TextView homeText;
    //是否选中了全部文件
    private boolean allSelected;
    /**
     * Row passed in the intent; -1 means none, and any other value is preselected in setupListView
     * and scrolled to once the list loads.
     */
    private int clickPosition = -1;
    /**
     * Row indexes, not ids. A value is added only after a clear or when absent, so it never holds
     * duplicates.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    private ArrayList<Music> tracks;
    /**
     * Row count used to fill the list on select-all and to detect that every row was ticked one by
     * one; 0 until the list loads.
     */
    private int totalCount;
    //类型
    public int type = 0;

    private String title;
    /**
     * Stays null unless the intent carries it, and null makes onServiceConnected load by type and
     * ids instead of by folder.
     */
    private String folder;
    // The album, artist or playlist that the page lists when no folder is given; 0 means none.
    private long albumId;
    private long artistId;
    private long playlistId;
    /**
     * An exception from toggleSelectAll is printed and swallowed, so it does not propagate out of
     * the click handler.
     */
    private final OnClickListener selectAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                toggleSelectAll();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The result holds the ids of the selected positions that exist in tracks, and callers check
     * only its length. It is empty if tracks is not loaded yet, and if a lookup throws, only the
     * ids filled before it are kept. The Throwable is logged and the array is still returned.
     */
    private long[] getSelectedTrackIds(List<Integer> positions) {
        // Sized for every position; out-of-range positions are skipped, and count tracks how many
        // slots were really filled.
        long[] ids = new long[positions.size()];
        int count = 0;
        try {
            if (tracks != null) {
                for (int i = 0; i < positions.size(); i++) {
                    int pos = positions.get(i);
                    if (pos >= 0 && pos < tracks.size()) {
                        ids[count++] = tracks.get(pos).getId();
                    }
                }
            }
        } catch (Throwable th) {
            Logger.debug("", "异常##" + th.getMessage());
        }
        // Trims to the filled part. Example: positions [0, 5, 2] with 3 tracks give ids of tracks
        // 0 and 2, length 2.
        return Arrays.copyOf(ids, count);
    }

    /**
     * Missing extras fall back to type 0, ids 0 and clickPosition -1, while title and folder keep
     * their current values.
     */
    private void parseIntent() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            albumId = getIntent().getLongExtra("albumId", 0);
            artistId = getIntent().getLongExtra("artistId", 0);
            playlistId = getIntent().getLongExtra("playlistId", 0);
            clickPosition = getIntent().getIntExtra("clickPosition", -1);
            if (getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }

            if (getIntent().hasExtra("folder")) {
                folder = getIntent().getStringExtra("folder");
            }


            Logger.info("当前选择的类型为：" + type + " 文件夹路径为：" + folder);

        }
    }

    private void setupListView() {
        listView = getListView();
        listView.setOnCreateContextMenuListener(this);
        // A transparent cache hint lets the themed background show through while the list scrolls.
        listView.setCacheColorHint(0);
        // In onCreate the adapter is still null here, because it is only created when the service
        // connects.
        if (adapter != null) setListAdapter(adapter);
        //绑定控制器
        if (MainActivity.instance != null)
            MainActivity.instance.setThemeConfig(this);
        //处理点击

        if (clickPosition != -1) {
            Logger.debug("", "##clickPostion=" + clickPosition);
            // The selection starts as just the clicked row, so the row that opened this page shows
            // ticked.
            selectedPositions.clear();
            selectedPositions.add(clickPosition);
        }

    }

    /**
     * Must run after parseIntent, because type and title decide which buttons show and what the
     * header says.
     */
    private void initViews() {
        selectAllCheckBox = (CheckBox) findViewById(R.id.bulk_select_all);
        selectAllView = (LinearLayout) findViewById(R.id.bulk_select_all_view);
        addPlaylistButton = (ImageView) findViewById(R.id.bulk_add_playlist_iv);
        addQueueButton = (ImageView) findViewById(R.id.bulk_add_queue_iv);
        deleteButton = (ImageView) findViewById(R.id.bulk_delete_iv);
        menuButton = (ImageView) findViewById(R.id.bulk_menu_btn);
        homeText = (TextView) findViewById(R.id.bulk_home_text);

        // Every button gets this activity as its click listener, so taps land in onClick below.
        selectAllView.setVisibility(View.VISIBLE);
        selectAllView.setOnClickListener(selectAllClickListener);
        addQueueButton.setOnClickListener(this);
        addPlaylistButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        switch (type) {
            case 0:
                addPlaylistButton.setVisibility(View.VISIBLE);
                addQueueButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                homeText.setText(R.string.track);
                break;
            // Types 1, 3 and any other value not listed leave the buttons at their layout
            // visibility and the header text unchanged.
            case 1://正在播放
                break;
            // Types 2, 4 and 5 show the intent title when it is non-empty, else the generic track
            // label.
            case 2:
                addPlaylistButton.setVisibility(View.VISIBLE);
                addQueueButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                homeText.setText(R.string.track);
                if (!TextUtils.isEmpty(title)) {
                    homeText.setText(title);
                }
                break;
            case 4:
                addPlaylistButton.setVisibility(View.VISIBLE);
                addQueueButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                homeText.setText(R.string.track);
                if (!TextUtils.isEmpty(title)) {
                    homeText.setText(title);
                }
                break;
            case 5:
                addPlaylistButton.setVisibility(View.VISIBLE);
                addQueueButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                homeText.setText(R.string.track);
                if (!TextUtils.isEmpty(title)) {
                    homeText.setText(title);
                }
                break;
        }
    }

    /**
     * 全选和取消全选
     */
    private void toggleSelectAll() {
        // Select-all puts every index 0..totalCount-1 in the list; totalCount 4 gives [0, 1, 2,
        // 3]. Deselect clears it, and both redraw through the adapter.
        if (!allSelected) {
            allSelected = true;
            selectAllCheckBox.setChecked(true);
            //清空选择位置
            selectedPositions.clear();
            for (int i = 0; i < totalCount; i++)
                selectedPositions.add(i);
            adapter.notifyDataSetChanged();
        } else {
            allSelected = false;
            selectAllCheckBox.setChecked(false);
            //清空选择位置
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void doWhenClickAddPlaylist(View view) {
        // Resolves ids from the current positions on each call, so rows ticked after the last
        // action are included.
        long[] ids = getSelectedTrackIds(selectedPositions);
        if (ids.length == 0) {
            ToastHelper.show(this, R.string.no_files_selected);
        } else {
            showPlaylistMenu(view, ids);
        }
    }

    @Override
    public void doWhenClickAddQueue(View view) {
        long[] ids = getSelectedTrackIds(selectedPositions);
        if (ids.length == 0) {
            ToastHelper.show(this, R.string.no_files_selected);
        } else {
            // In the queue view (type 1) this button removes the selected tracks from the queue
            // instead of adding them.
            if (type == 1) {
                boolean isRemoveAll = false;
                // Every loaded track selected counts as removing all; 5 queued and 5 ids sets the
                // flag, 4 of 5 does not.
                if (tracks != null && tracks.size() == ids.length) {
                    isRemoveAll = true;
                    Logger.debug(getClass().getSimpleName(), "##isRemoveAll=true");
                }
                MediaUtils.removeTracks(this, ids, isRemoveAll);
                // Leaves the page after removal, because the positions held here no longer match
                // the queue.
                NavigationHelper.goBack(this);
            } else {
                // Other types append to the queue and broadcast the return action instead of
                // finishing.
                MediaUtils.addToQueue(this, ids);
                sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
            }
        }
    }

    @Override
    public void doWhenClickBack(View view) {
        if (type == 1) {
            NavigationHelper.goBack(this);
        } else {
            sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
        }
    }

    @Override
    public void doWhenClickDelete(View view) {
        long[] ids = getSelectedTrackIds(selectedPositions);
        if (ids.length == 0) {
            // no files selected
            ToastHelper.show(this, R.string.no_files_selected);
        } else {
            // Queue view deletes through MediaUtils and, on success, broadcasts the delete notice
            // and leaves; cancel does nothing and keeps the selection.
            if (type == 1) {//正在播放
                MediaUtils.deleteTracks(this, ids, new DeleteCallback() {
                    @Override
                    public void onDeleted() {
                        sendBroadcast(new Intent("action_bulk_delete_notify"));
                        NavigationHelper.goBack(TrackFolderBulkActivity.this);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            } else {
                // The confirmation dialog lives on MainActivity, so without that instance the tap
                // is silently ignored.
                if (MainActivity.instance == null) {
                    return;
                }
                String msg = getResources().getString(R.string.delete_all_songs_tip);
                // On confirmed deletion both the delete notice and the return action are
                // broadcast; on cancel nothing changes.
                MainActivity.instance.showDeleteConfirm(msg, ids, false, 0L, new DeleteCallback() {
                    @Override
                    public void onDeleted() {
                        sendBroadcast(new Intent("action_bulk_delete_notify"));
                        sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }
    }

    /**
     * 弹出添加到播放列表或队列的菜单
     */
    public void showPlaylistMenu(View anchor, final long[] ids) {
        // A new menu is built each time, and bindPopupMenu fills its items before the click
        // handler is attached.
        popupMenu = new PopupMenu(this, anchor);
        MediaUtils.bindPopupMenu(this, popupMenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Item id 3 adds to the playlist named by the item's intent, id 4 opens playlist
                // creation with the ids, id 12 adds to the queue, and other items go to
                // onContextItemSelected.
                if (id != 3) {
                    if (id != 4) {
                        if (id != 12) {
                            return onContextItemSelected(item);
                        }
                        MediaUtils.addToQueue(TrackFolderBulkActivity.this, ids);
                        sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback"));
                        return true;
                    }
                    Intent createPlaylistIntent = new Intent();
                    createPlaylistIntent.setClass(TrackFolderBulkActivity.this, PlaylistCreateActivity.class);
                    createPlaylistIntent.putExtra("mSelectFolderList", ids);
                    startActivity(createPlaylistIntent);
                    sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback"));
                    return true;
                }
                // The playlist id comes from the item's own intent extra and defaults to 0 when
                // the extra is missing.
                long playlistId = item.getIntent().getLongExtra("playlist", 0L);
                MediaUtils.addToPlaylist(TrackFolderBulkActivity.this, ids, playlistId);
                sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback"));
                return true;
            }
        });
        // A failure to show the menu is only logged, so the page stays as it was.
        try {
            popupMenu.show();
        } catch (Throwable th) {
            Logger.debug("", "异常##" + th.getMessage());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Mirrors the BulkActionListener methods for this screen's own buttons; this menu
            // button only broadcasts the return action.
            case R.id.bulk_menu_btn:
                sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
                break;
            case R.id.bulk_add_queue_iv:
                // Unlike doWhenClickAddQueue, this always adds to the queue, whatever the type,
                // and never removes.
                long[] ids = getSelectedTrackIds(selectedPositions);
                if (ids.length == 0) {
                    // no files selected
                    ToastHelper.show(this, R.string.no_files_selected);
                } else {
                    MediaUtils.addToQueue(this, ids);
                    sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
                }
                break;
            case R.id.bulk_add_playlist_iv:
                long[] ids2 = getSelectedTrackIds(selectedPositions);
                if (ids2.length == 0) {
                    // no files selected
                    ToastHelper.show(this, R.string.no_files_selected);
                } else {
                    showPlaylistMenu(view, ids2);
                }
                break;
            case R.id.bulk_delete_iv:
                long[] ids3 = getSelectedTrackIds(selectedPositions);
                if (ids3.length == 0) {
                    // no files selected
                    ToastHelper.show(this, R.string.no_files_selected);
                } else {
                    // Same delete flow as the non-queue path of doWhenClickDelete, returning
                    // silently when MainActivity has no instance.
                    if (MainActivity.instance == null) {
                        return;
                    }
                    String msg = getResources().getString(R.string.delete_all_songs_tip);
                    MainActivity.instance.showDeleteConfirm(msg, ids3, false, 0L, new DeleteCallback() {
                        @Override
                        public void onDeleted() {
                            sendBroadcast(new Intent("action_bulk_delete_notify"));
                            sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActivityStyleHelper.applyStyle(this);
        // Hardware volume keys then change music volume while this page is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Binding starts before the views exist, but the connection callback runs on the main
        // thread after onCreate returns, so views are set up by then.
        serviceToken = MediaUtils.bindService(this, this);
        setContentView(R.layout.activity_bulk);
        // Must run before setupListView and initViews, which read clickPosition, type and title.
        parseIntent();
        setupListView();
        initViews();
    }

    @Override
    public void onDestroy() {
        if (MainActivity.instance != null) {
            MainActivity.instance.setThemeConfig(null);
        }
        // Releases the binding made in onCreate, then detaches the adapter so the list no longer
        // refers to it.
        MediaUtils.unbindService(serviceToken);
        setListAdapter(null);
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap while everything is selected clears the flag and unticks only that row; 3 rows all
        // ticked and a tap on 1 leaves [0, 2].
        if (allSelected) {
            selectAllCheckBox.setChecked(false);
            allSelected = false;
            //处理点击逻辑
            if (selectedPositions.contains(position)) {
                selectedPositions.remove((Integer) position);
            }
        } else {
            // Adding the last missing row turns on the select-all state, so the checkbox matches a
            // selection made row by row.
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
                if (selectedPositions.size() == totalCount) {
                    //全选
                    selectAllCheckBox.setChecked(true);
                    allSelected = true;
                }
            } else {
                //取消选择操作
                List<Integer> temp = new ArrayList<>();
                // Removal runs over a copy, and since positions hold no duplicates exactly one
                // index matches the tapped row.
                for (int i = 0; i < selectedPositions.size(); i++) {
                    temp.add(selectedPositions.get(i));
                }

                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i) == position) {
                        selectedPositions.remove(i);
                    }
                }

            }
        }

        // Redraws so each row's checkbox reflects the new selectedPositions and allSelected.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        MediaUtils.refreshOnResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // May return null before the service connects or after onDestroy cleared the adapter.
        return adapter;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(getClass().getSimpleName(), "##服务已连接。");
        // Without a folder: the queue (type 1), recently added (3), or the playlist, album or artist
        // given, else all songs.
        if (folder != null) {
            // A folder path wins over every other source, whatever the type.
            tracks = MediaUtils.loadTracks(this, folder);
        } else if (type == 1) {
            tracks = TrackLoader.loadQueue(this, MusicService.instance);
        } else {
            // Type 3 passes the recently-added key in place of a playlist id; ids of 0 become null
            // through idOrNull so they do not filter.
            tracks = DiffUtils.queryTracks(this, type == 3 ? "recentlyadded" : idOrNull(playlistId), idOrNull(albumId),
                    idOrNull(artistId), null, true);
        }
        // A null result leaves the page without an adapter, so the list stays empty and every
        // action finds no ids.
        if (tracks != null) {
            trackIds = new long[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                trackIds[i] = tracks.get(i).getId();
            }
            totalCount = tracks.size();
            // The adapter sets totalCount too, so both stay equal to the loaded size.
            setListAdapter(adapter = new TrackAdapter2(this, tracks));
            // Scrolls to the preselected row; listView is already set because setupListView ran in
            // onCreate.
            if (clickPosition != -1 && listView != null) {
                listView.setSelection(clickPosition);
            }
        }
    }

    // An id of 0 stands for none.
    private static String idOrNull(long id) {
        // Example: 42 gives "42" and 0 gives null.
        return id == 0 ? null : String.valueOf(id);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the service closes the page, since its list and actions depend on it.
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // With TrackAdapter2 as written getFilter returns null, so this check skips filtering.
            if (adapter != null && adapter.getFilter() != null)
                adapter.getFilter().filter(s.toString());
        } catch (Throwable th) {
            Logger.debug("测试", "--异常##" + this.getClass().getSimpleName() + "#onTextChanged#" + th.getMessage());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Non-static inner class: it reads the activity's allSelected, selectedPositions and resources
     * and writes its totalCount.
     */
    class TrackAdapter2 extends BaseAdapter implements Filterable {
        private TrackFolderBulkActivity activity;
        private ArrayList<Music> tracks;
        private LayoutInflater inflater;


        public TrackAdapter2(TrackFolderBulkActivity context, ArrayList<Music> tracks) {
            activity = context;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.tracks = tracks;
            // Throws if tracks is null, so the caller only builds it for a loaded list.
            totalCount = tracks.size();
        }

        @Override
        public int getCount() {
            return tracks != null ? tracks.size() : 0;
        }

        /**
         * Item id and item are not used for selection, which works only by position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Checkbox state comes from allSelected first, then from whether selectedPositions holds
         * this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Music track = tracks.get(position);
            // Recycled rows are reused, but their child views are looked up again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.track_select_list_item, null);
            }
            ViewHolder holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.track_check_box);
            holder.title = (TextView) convertView.findViewById(R.id.line1);
            holder.artist = (TextView) convertView.findViewById(R.id.line2);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.duration.setPadding(0, 0, 0, 12);
            holder.albumArt = (ImageView) convertView.findViewById(R.id.icon);
            holder.albumArt.setPadding(0, 0, 1, 0);
            holder.menuView = convertView.findViewById(R.id.menu);


            // Art is loaded by Glide from a URI built from the track id and path, with the default
            // song icon as placeholder and on error.
            String artUriString = MediaUtils.buildArtUri(track.getId(), track.getPath()).toString();
            Glide.with(activity.getApplication())
                    .load(artUriString)
                    .placeholder(R.drawable.ic_mp_song_list)
                    .error(R.drawable.ic_mp_song_list)
                    .into(holder.albumArt);

            if (allSelected) {//全选
                holder.checkBox.setChecked(true);
            } else {
                if (selectedPositions.contains(position)) {
                    String positionInfo = "cursor.getPosition():" + position;
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

            }
            holder.title.setText(track.getTitle());
            holder.artist.setText(track.getArtist());
            // Dividing by 1000 before formatting means anything under 1000 shows 0:00; 59999 gives
            // 59.
            long duration = track.getDuration() / 1000;
            if (duration == 0) {
                holder.duration.setText("0:00");
            } else {
                holder.duration.setText(MediaUtils.formatDuration(activity, duration));
            }
            holder.duration.setTextColor(getResources().getColor(R.color.list_text_light));
            // The tag keeps the holder with the row view, but getView builds a fresh holder each
            // time anyway.
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView artist;
            TextView duration;
            ImageView albumArt;
            View menuView;
            CheckBox checkBox;
        }

        /**
         * Returning null means filter requests from onTextChanged never run.
         */
        @Override
        public Filter getFilter() {
            return null;
        }
    }

}
