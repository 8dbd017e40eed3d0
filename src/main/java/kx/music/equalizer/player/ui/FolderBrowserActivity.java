/*
 * Lists the folders that hold songs, as returned by MediaUtils.getFolders, and lets the user open
 * a folder or act on all of its songs. The list is rebuilt with a new FolderAdapter in several
 * places: on resume, on media-scanner broadcasts through refreshHandler, on the filter and delete
 * broadcasts, and after result 11. Opening a folder sends a broadcast rather than starting an
 * activity. A row's menu button stores itself in contextView, sets menuRequested and triggers the
 * context menu. The context-menu callback then builds a PopupMenu only when that flag is set. Each
 * menu action turns the folder's song ids into a long array for MediaUtils or the main activity's
 * delete confirmation.
 */
package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.common.callback.DeleteCallback;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.PlaybackPrefs;
import kx.music.equalizer.player.pro.R;

@Deprecated
public class FolderBrowserActivity extends MyListAcitivty implements View.OnCreateContextMenuListener, ServiceConnection {
    /**
     * Last row menu button tapped; the popup is anchored to it. Written by FolderAdapter's menu
     * listener.
     */
    private View contextView;
    /**
     * Folder paths in list order, indexed by row position. Each rebuild replaces it, but after a
     * delete it is cleared and refilled in place.
     */
    private ArrayList<String> folders;
    private FolderAdapter adapter2;
    /**
     * Set by a row menu tap and cleared when the popup is built, so a long-press on a row on its
     * own shows no menu.
     */
    private boolean menuRequested;
    private MediaUtils.ServiceToken serviceHandle;
    /**
     * Path of the folder whose popup was opened last; read by the menu actions and by the request
     * 4 result.
     */
    private String selectedFolder;


    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the visible rows in place without reloading folders, then updates the
            // now-playing view.
            getListView().invalidateViews();
            MediaUtils.updateNowPlaying(FolderBrowserActivity.this);
        }

    };

    private BroadcastReceiver mediaScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MediaUtils.setSpinnerState(FolderBrowserActivity.this);
            // Reloading goes through refreshHandler so onPause can cancel pending reloads;
            // handleMessage ignores the message code.
            refreshHandler.sendEmptyMessage(0);
            // The album art cache is cleared only on unmount; scanner start and finish just
            // reload.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                MediaUtils.clearAlbumArtCache();
            }
        }

    };

    private BroadcastReceiver songsFilterReceiver = new SongsFilterReceiver();

    class SongsFilterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "SONGS_FILTER_BROADCAST":
                        case "DELTE_FILE_SUCCESS":
                            // A null adapter means the list was never built or onDestroy has
                            // already run, so the broadcast is ignored.
                            if (adapter2 == null) {
                                return;
                            }
                            // Exceptions while reloading are logged and swallowed, leaving the
                            // previous list on screen.
                            try {
                                folders = MediaUtils.getFolders(FolderBrowserActivity.this);
                                if (folders != null) {
                                    adapter2 = new FolderAdapter(FolderBrowserActivity.this, folders);
                                    adapter2.notifyDataSetChanged();
                                    setListAdapter(adapter2);
                                }
                            } catch (Exception e) {
                                Logger.d("测试", "异常##" + SongsFilterReceiver.class.getSimpleName() + "#SongsFilterEvent#" + e.getMessage());
                            }
                            break;
                    }
                }
            }
        }

    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        openFolder(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 11 closes the screen on cancel and otherwise reloads. Request 4 comes back from
        // PlaylistCreateActivity with the new playlist's id as the last path segment of the result
        // URI.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    folders = MediaUtils.getFolders(this);
                    if (folders != null) {
                        adapter2 = new FolderAdapter(this, folders);
                        adapter2.notifyDataSetChanged();
                        setListAdapter(adapter2);
                        findViewById(R.id.nosong_tv).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.nosong_tv).setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        ArrayList<Long> mSelectFolderList = MediaUtils.getFolderSongIds(this,
                                selectedFolder);
                        // Copies the boxed ids into a primitive array, since MediaUtils takes
                        // long[]; for example, [12, 40] becomes {12, 40}.
                        int size = mSelectFolderList.size();
                        long[] mSongs = new long[size];
                        for (int i = 0; i < size; i++) {
                            mSongs[i] = mSelectFolderList.get(i);
                        }
                        // Long.parseLong throws NumberFormatException if the last segment is not
                        // numeric.
                        MediaUtils.addToPlaylist(this, mSongs, Long.parseLong(uri.getLastPathSegment()));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Window features are requested ahead of super.onCreate because requestWindowFeature must
        // run before any content view is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(icicle);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The token is kept for unbindFromService in onDestroy; both connection callbacks here are
        // empty.
        serviceHandle = MediaUtils.bindToService(this, this);

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Scanner and unmount broadcasts carry a file URI, so without the file scheme this filter
        // would match none of them.
        f.addDataScheme("file");
        try {
            registerReceiver(mediaScanReceiver, f);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }

        getListView().setOnCreateContextMenuListener(this);
        // An empty click listener makes the no-songs text clickable, so it takes taps without
        // doing anything.
        getListView().getEmptyView().findViewById(R.id.nosong_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("SONGS_FILTER_BROADCAST");
        filter.addAction("DELTE_FILE_SUCCESS");
        try {
            // Not exported, so other apps cannot deliver these two custom actions. The receiver
            // stays registered until onDestroy.
            ContextCompat.registerReceiver(this, songsFilterReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is anchored to the last tapped menu button, not the long-pressed row
        showFolderContextMenu(contextView, menuInfo);
    }

    @Override
    public void onDestroy() {

        // Teardown mirrors onCreate. Nulling adapter2 makes the filter receiver ignore late
        // broadcasts before both receivers from onCreate are unregistered.
        MediaUtils.unbindFromService(serviceHandle);

        setListAdapter(null);
        adapter2 = null;
        try {
            unregisterReceiver(songsFilterReceiver);
            unregisterReceiver(mediaScanReceiver);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // playbackReceiver is registered in onResume and removed here, so it runs only while the
        // screen is in front; queued reloads are dropped too.
        unregisterReceiver(playbackReceiver);
        refreshHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume; a null result only shows the no-songs text and leaves
        // the current adapter in place.
        folders = MediaUtils.getFolders(this);
        if (folders != null) {
            adapter2 = new FolderAdapter(this, folders);
            adapter2.notifyDataSetChanged();
            setListAdapter(adapter2);
            getListView().getEmptyView().findViewById(R.id.nosong_tv).setVisibility(
                    View.GONE);
        } else {
            getListView().getEmptyView().findViewById(R.id.nosong_tv)
                    .setVisibility(View.VISIBLE);
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("kx.music.equalizer.player.pro.metachanged");
            filter.addAction("kx.music.equalizer.player.pro.queuechanged");
            filter.addAction("kx.music.equalizer.player.pro.playstatechanged");
            ContextCompat.registerReceiver(this, playbackReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable e) {
            Logger.d("测试", "异常##" + getClass().getSimpleName() + "#onResume#" + e.getMessage());
        }
        // Calls the receiver directly with nulls to refresh at once; its body ignores both
        // arguments.
        playbackReceiver.onReceive(null, null);
        MediaUtils.setSpinnerState(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the current adapter to the next instance across a configuration change.
        return adapter2;
    }

    private void openFolder(int position) {
        if (DeviceUtils.isClickAllowed()) {
            Intent intent = new Intent("kx.music.equalizer.player.pro.GotoFolderTrack");

            // The broadcast is sent even for an out-of-range position, just without the folder
            // extra. A valid folder is also saved to playback prefs under "folder".
            if (folders != null && folders.size() > position) {
                intent.putExtra("folder", folders.get(position));
                PlaybackPrefs.putString(MyApplication.getInstance(), "folder", folders.get(position));
            }
            sendBroadcast(intent);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The hint toast appears only on the first folder opened, after which the flag is
            // stored as false.
            if (prefs.getBoolean("isShowtip4", true)) {
                Toast.makeText(getApplicationContext(), getString(R.string.slide_right_back_title), Toast.LENGTH_SHORT).show();
                prefs.edit().putBoolean("isShowtip4", false).commit();
            }
        }
    }

    public void showFolderContextMenu(View contextView,
                                      ContextMenu.ContextMenuInfo menuInfo) {
        // Only shown when requested through a row's menu button
        if (menuRequested) {
            // Cleared before anything else, so each menu tap yields at most one popup even if the
            // method returns early.
            menuRequested = false;
            PopupMenu folderMenu = new PopupMenu(this, contextView);
            // Item ids are matched in the click listener below: 5 plays, 1 holds the playlist
            // submenu filled by MediaUtils, and 10 deletes.
            folderMenu.getMenu().add(0, 5, 0, R.string.play);
            SubMenu sub = folderMenu.getMenu().addSubMenu(0, 1, 0,
                    R.string.add_playlist);
            MediaUtils.fillPlaylistMenu(this, sub);
            folderMenu.getMenu().add(0, 10, 0, R.string.delete);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Returns without showing the popup if there are no folders or the row position is
            // past the end of the list.
            if (folders == null) {
                return;
            }
            if (folders.size() > info.position) {
                selectedFolder = folders.get(info.position);
                String[] cut = selectedFolder.split("/");
            } else {
                return;
            }
            folderMenu
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Each case looks up the folder's song ids again at click time, using
                            // selectedFolder, rather than when the menu opened.
                            switch (item.getItemId()) {
                                case 3: // 添加到播放列表
                                    Long mPlaylist;
                                    ArrayList<Long> mSelectFolderList = MediaUtils.getFolderSongIds(FolderBrowserActivity.this,
                                            selectedFolder);
                                    if (mSelectFolderList != null) {
                                        int size = mSelectFolderList.size();
                                        long[] mSongs = new long[size];
                                        for (int i = 0; i < size; i++) {
                                            mSongs[i] = mSelectFolderList
                                                    .get(i);
                                        }
                                        // The target playlist id travels in the item's intent
                                        // extra, defaulting to 0 when absent.
                                        mPlaylist = item.getIntent().getLongExtra("playlist", 0);
                                        MediaUtils.addToPlaylist(FolderBrowserActivity.this, mSongs, mPlaylist);
                                    }

                                    return true;

                                case 4: // 创建到播放列表
                                    Intent intent = new Intent();
                                    intent.setClass(FolderBrowserActivity.this, PlaylistCreateActivity.class);
                                    ArrayList<Long> mSelectFolderList2 = MediaUtils.getFolderSongIds(FolderBrowserActivity.this,
                                            selectedFolder);
                                    int size = mSelectFolderList2.size();
                                    long[] mSongs2 = new long[size];
                                    for (int i = 0; i < size; i++) {
                                        mSongs2[i] = mSelectFolderList2.get(i);
                                    }
                                    intent.putExtra("mSelectFolderList",
                                            mSongs2);
                                    // The ids go to the create screen, and its result returns
                                    // under request 4 in onActivityResult.
                                    startActivityForResult(intent, 4);
                                    return true;

                                case 5: // 播放
                                    ArrayList<Long> mSelectFolderList2_2 = MediaUtils.getFolderSongIds(FolderBrowserActivity.this,
                                            selectedFolder);
                                    if (mSelectFolderList2_2 != null) {
                                        int size2 = mSelectFolderList2_2.size();
                                        long[] mSongs2_2 = new long[size2];
                                        for (int i = 0; i < size2; i++) {
                                            mSongs2_2[i] = mSelectFolderList2_2
                                                    .get(i);
                                        }
                                        // Starts playback at index 0, the folder's first song id.
                                        MediaUtils.playAll(FolderBrowserActivity.this, mSongs2_2, 0);
                                    }
                                    return true;

                                case 10: {
                                    // 删除文件夹中的所有歌曲
                                    ArrayList<Long> mSdelet = MediaUtils.getFolderSongIds(FolderBrowserActivity.this,
                                            selectedFolder);
                                    if (mSdelet != null) {
                                        int size2 = mSdelet.size();
                                        long[] deletall = new long[size2];
                                        for (int i = 0; i < size2; i++) {
                                            deletall[i] = mSdelet.get(i);
                                        }
                                        String title;
                                        if (Environment
                                                .isExternalStorageRemovable()) {
                                            title = getString(R.string.delete_all_songs_tip);
                                        } else {
                                            title = getString(R.string.delete_all_songs_tip);
                                        }
                                        // The folder path fills the format slot in the prompt; for
                                        // example, "/storage/Music" goes into
                                        // delete_all_songs_tip.
                                        title = String.format(title, selectedFolder);

                                        // The confirmation is shown by the main activity through
                                        // its static instance; if none exists, nothing happens.
                                        MainActivity mainActivity = MainActivity.instance;
                                        if (mainActivity != null && title != null) {
                                            mainActivity.showDeleteConfirm(title, deletall, false, 0, new DeleteCallback() {
                                                @Override
                                                public void onDeleted() {
                                                    try {
                                                        if (folders != null) {
                                                            // Cleared and refilled in place because the adapter
                                                            // holds this same list object, so
                                                            // notifyDataSetChanged shows the new folders.
                                                            folders.clear();
                                                            ArrayList<String> temp = MediaUtils.getFolders(FolderBrowserActivity.this);
                                                            if (temp != null)
                                                                folders.addAll(temp);
                                                            if (adapter2 != null)
                                                                adapter2.notifyDataSetChanged();

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled() {
                                                }
                                            });
                                        }
                                    }
                                }
                                return true;

                                case 12:
                                    ArrayList<Long> mSelectFolderList2_3 = MediaUtils.getFolderSongIds(FolderBrowserActivity.this,
                                            selectedFolder);
                                    if (mSelectFolderList2_3 != null) {
                                        int size3 = mSelectFolderList2_3.size();
                                        long[] list = new long[size3];
                                        for (int i = 0; i < size3; i++) {
                                            list[i] = mSelectFolderList2_3.get(i);
                                        }
                                        MediaUtils.enqueue(FolderBrowserActivity.this, list, 3);
                                    }
                                    return true;

                                default:
                                    break;
                            }
                            // Ids not handled above fall back to the activity's context item
                            // handling.
                            return onContextItemSelected(item);
                        }
                    });

            try {
                // A failure to show the popup is logged instead of thrown.
                folderMenu.show();
            } catch (Exception e) {
                Logger.d("测试", "异常--" + getClass().getSimpleName() + "#showPopupMenu " + e.getMessage());
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }


    /**
     * Adapter over the folder path list; getItem returns null and getItemId returns 0, so rows are
     * identified only by position.
     */
    class FolderAdapter extends BaseAdapter {

        class ViewHolder {
            TextView title;
            TextView subtitle;
            ImageView icon;
            View menuButton;
            private TextView trackCount;
            RelativeLayout itemView;
        }

        private LayoutInflater inflater;
        private FolderBrowserActivity host;

        /**
         * Holds the caller's list object itself, so in-place edits to folders appear after
         * notifyDataSetChanged.
         */
        private ArrayList<String> folderList = new ArrayList<String>();

        public FolderAdapter(FolderBrowserActivity host, ArrayList<String> f) {
            this.host = host;
            this.inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            folderList = f;
        }

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, but its views are looked up again and the holder rebuilt
            // on every call.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.track_list_item_folder, null);
            }
            ViewHolder vh = new ViewHolder();
            vh.title = (TextView) v.findViewById(R.id.line1);
            vh.subtitle = (TextView) v.findViewById(R.id.line2);
            vh.trackCount = (TextView) v.findViewById(R.id.track_count);
            vh.icon = (ImageView) v.findViewById(R.id.icon);
            vh.menuButton = v.findViewById(R.id.menu);

            String folder = folderList.get(position);
            // Queries the folder's songs on every bind, only to show the count.
            ArrayList mSelectFolderList = MediaUtils.getFolderSongs(FolderBrowserActivity.this, folder);

            vh.icon.setImageResource(R.drawable.ic_mp_folder);
            String[] cut = folder.split("/");
            // The title is the last path segment, so "/storage/Music/Rock" shows "Rock", with the
            // full path as the subtitle.
            vh.title.setText(cut[cut.length - 1]);
            vh.subtitle.setText(folder);
            vh.menuButton.setOnClickListener(menuClickListener);
            // A null or empty list shows "0" with the singular string; any other size uses the
            // plural, for example "5" followed by counttracks.
            if (mSelectFolderList == null || mSelectFolderList.size() == 0) {
                vh.trackCount.setText("0 " +
                        getResources().getString(R.string.counttrack));
            } else {
                vh.trackCount.setText(mSelectFolderList.size() + " " + getResources().getString(R.string.counttracks));
            }
            vh.trackCount.setVisibility(View.VISIBLE);

            v.setTag(vh);

            vh.itemView = (RelativeLayout) v.findViewById(R.id.track_list_item_view);
            // Row taps go to openFolder with the bound position, the same as onListItemClick.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFolder(position);
                }
            });
            return v;
        }

        private final View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the button and sets menuRequested before showContextMenu, because
                // showFolderContextMenu reads both.
                host.contextView = view;
                host.menuRequested = true;
                view.showContextMenu();
            }
        };
    }

    /* 重新加载文件夹列表 */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Any message triggers a full reload. The handler takes the looper of the thread that
            // creates the activity, which runs these reloads on the UI thread.
            folders = MediaUtils.getFolders(FolderBrowserActivity.this);
            if (folders != null) {
                getListView().getEmptyView().findViewById(R.id.nosong_tv).setVisibility(View.GONE);
                ;
                adapter2 = new FolderAdapter(FolderBrowserActivity.this,
                        folders);
                adapter2.notifyDataSetChanged();
                setListAdapter(adapter2);
            } else {
                getListView().getEmptyView().findViewById(R.id.nosong_tv).setVisibility(View.VISIBLE);
            }
        }
    };
}
