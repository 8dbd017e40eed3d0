/*
 * Puts the library fragment in the content area and EqualizerFragment in the player panel, and
 * lets the player bar expand that panel over the library. onCreate registers three receivers that
 * only this app can send to: one sets the title, one updates the player bar, and one opens other
 * pages. It also starts MusicService, and onDestroy unregisters the receivers. Back and the volume
 * keys go to the player first while the panel is expanded. Other code reaches this screen through
 * the static instance and reads the static panelExpanded and currentTitle.
 */
package kx.music.equalizer.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.edit.VolumeOverlay;
import app.fragment.EqualizerFragment;
import app.mediasession.PlayerController;
import com.fenvaro.music.base.net.ui.NetMusicFragment;
import com.fenvaro.music.base.net.ui.search.SearchMusicActivity;
import model.Song;
import app.fragment.LibraryTabsFragment;
import app.fragment.PlayQueueFragment;
import app.fragment.PlaylistsFragment;
import com.fenvaro.musicplayer8.service.MusicService;

import kx.music.equalizer.player.common.callback.DeleteCallback;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.ui.TrackBrowserRecyclerActivity;

/**
 * The main screen: the library in the content area, the player panel below it; the action bar
 * opens the playlists, the play queue, the online music and the search. The pages and fragments it hosts reach it through the
 * static instance.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer screen created before the old one is destroyed keeps its reference.
     */
    public static MainActivity instance;
    /**
     * 0 while the secondary track list is showing.
     */
    public static int currentMode;
    /**
     * titleReceiver reads this field instead of the broadcast, so a sender sets it before sending
     * the title update.
     */
    public static String currentTitle;
    /**
     * Written only by showPlayer; back handling and onKeyDown use it to decide whether the player
     * panel gets the event.
     */
    public static boolean panelExpanded;
    /**
     * Ids of the action bar items, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_PLAYLISTS = 1;
    private static final int MENU_QUEUE = 2;
    private static final int MENU_ONLINE = 3;
    private static final int MENU_SEARCH = 4;
    /**
     * Looked up in onCreate and public, so other code can reach them through instance.
     */
    public View oneLyricView;
    public View effectLayoutView;
    private View overlay;
    private View playerPanel;
    private TextView playerBar;
    private Activity themedActivity;

    private final BroadcastReceiver titleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title comes from the static currentTitle, not from the intent.
            setTitle(currentTitle);
        }
    };

    private final BroadcastReceiver songReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Song song = PlayerController.getCurrentSong();
            // No current song leaves the bar empty; otherwise it reads, for example, "Song -
            // Band".
            playerBar.setText(song == null ? "" : song.getTitle() + " - " + song.getArtist());
        }
    };

    /**
     * The library pages ask for another page by broadcast: a folder's songs, a playlist's songs
     * (GotoTrackEdit opens it for reordering), or back to this screen.
     */
    private final BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent page;
            // The filter built in onCreate admits only the four actions, so every broadcast that
            // arrives has one of them.
            switch (intent.getAction()) {
                case "kx.music.equalizer.player.pro.GotoFolderTrack":
                    // The folder page is named by its class name instead of a class reference.
                    page = new Intent().setClassName(MainActivity.this, "kx.music.equalizer.player.ui.FolderTrackRecyclerActivity");
                    break;
                case "kx.music.equalizer.player.pro.GotoTrackEdit":
                    // ACTION_EDIT tells TrackBrowserRecyclerActivity to open the playlist in
                    // reorder mode; plain GotoTrack uses a bare intent.
                    page = new Intent(Intent.ACTION_EDIT).setClass(MainActivity.this, TrackBrowserRecyclerActivity.class);
                    break;
                case "kx.music.equalizer.player.pro.GotoTrack":
                    page = new Intent(MainActivity.this, TrackBrowserRecyclerActivity.class);
                    break;
                default:
                    // Only gotoback_image reaches this branch. CLEAR_TOP with SINGLE_TOP brings
                    // back the existing main screen and closes the pages above it, instead of
                    // stacking a new copy.
                    page = new Intent(MainActivity.this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
            }
            // All extras are copied across, so a folder or playlist argument in the broadcast
            // reaches the opened page.
            if (intent.getExtras() != null) {
                page.putExtras(intent.getExtras());
            }
            startActivity(page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and fragments exist, so code that reads instance this early finds
        // views that are still null.
        instance = this;
        setContentView(R.layout.activity_main);
        overlay = findViewById(R.id.main_overlay);
        playerPanel = findViewById(R.id.player_panel);
        playerBar = findViewById(R.id.player_bar);
        playerBar.setOnClickListener(v -> showPlayer(true));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open lyric panel takes back first and is only hidden.
                if (player().hideLyricPanel()) {
                    return;
                }
                if (panelExpanded) {
                    showPlayer(false);
                } else {
                    // With this callback disabled, the dispatcher falls through to the default
                    // back handling instead of calling it again. Enabling it afterwards keeps it
                    // active for the next press.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
        oneLyricView = findViewById(R.id.one_lyric_view);
        effectLayoutView = findViewById(R.id.effect_layout);
        // NOT_EXPORTED means broadcasts from other apps never reach these receivers.
        ContextCompat.registerReceiver(this, titleReceiver,
                new IntentFilter("kx.music.equalizer.player.pro.updatehometile"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, songReceiver,
                new IntentFilter("kx.music.equalizer.player.UPDATE_MUSIC_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter pages = new IntentFilter("kx.music.equalizer.player.pro.GotoFolderTrack");
        pages.addAction("kx.music.equalizer.player.pro.GotoTrack");
        pages.addAction("kx.music.equalizer.player.pro.GotoTrackEdit");
        pages.addAction("kx.music.equalizer.player.pro.gotoback_image");
        ContextCompat.registerReceiver(this, pageReceiver, pages, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Starting the service, not just binding, keeps it running after pages unbind.
        startService(new Intent(this, MusicService.class));
        // On recreation the fragment manager restores both fragments itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new LibraryTabsFragment())
                    .add(R.id.player_panel, new EqualizerFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PLAYLISTS, 0, R.string.string080626__77);
        menu.add(0, MENU_QUEUE, 0, R.string.play_queue);
        menu.add(0, MENU_ONLINE, 0, R.string.online_music);
        menu.add(0, MENU_SEARCH, 0, R.string.search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PLAYLISTS) {
            openFragment(PlaylistsFragment.newInstance());
            return true;
        }
        if (item.getItemId() == MENU_QUEUE) {
            // The queue opens as a dialog over the current content and is not put on the back
            // stack.
            PlayQueueFragment.newInstance().show(getSupportFragmentManager(), "QueueDialogFragment");
            return true;
        }
        if (item.getItemId() == MENU_ONLINE) {
            openFragment(new NetMusicFragment());
            return true;
        }
        if (item.getItemId() == MENU_SEARCH) {
            SearchMusicActivity.start(this, true, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The volume keys move the player's volume while the panel is open, else show the volume
     * overlay.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the expanded player does not take the key, it falls through to the volume overlay and
        // then to the default handling.
        if (panelExpanded && player().onVolumeKeyEvent(keyCode)) {
            return true;
        }
        return VolumeOverlay.getInstance().onVolumeKey(this, keyCode) || super.onKeyDown(keyCode, event);
    }

    private EqualizerFragment player() {
        // The cast relies on the panel holding the EqualizerFragment added in onCreate.
        return (EqualizerFragment) getSupportFragmentManager().findFragmentById(R.id.player_panel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations in onCreate, one for each receiver.
        unregisterReceiver(titleReceiver);
        unregisterReceiver(songReceiver);
        unregisterReceiver(pageReceiver);
        if (instance == this) {
            instance = null;
        }
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    /**
     * Expands the player panel over the library, or collapses it to the bar; back collapses it.
     */
    public void showPlayer(boolean expand) {
        // The panel and main_frame always swap visibility, so only one is shown: expanding hides
        // main_frame.
        panelExpanded = expand;
        playerPanel.setVisibility(expand ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_frame).setVisibility(expand ? View.GONE : View.VISIBLE);
        if (expand) {
            // The panel is refreshed only when it opens, so it shows the current song's state.
            player().refreshPlayer();
        }
    }

    /**
     * Shows the fragment in the content area; back returns to the previous one.
     */
    public void openFragment(Fragment fragment) {
        // Replacing with a back-stack entry lets back restore the previous fragment in the content
        // area.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The activity (or none) that follows the theme of this screen.
     */
    public void setThemeConfig(Activity activity) {
        themedActivity = activity;
    }

    /**
     * Asks before deleting the songs: one song by id when single, else all the ids, off the main
     * thread; the callback hears once they are deleted.
     */
    public void showDeleteConfirm(String message, final long[] ids, final boolean single, final long id,
                                  final DeleteCallback callback) {
        // For a single song the delete runs on the UI thread and the callback follows at once.
        // Several ids are deleted on a new thread, and runOnUiThread posts the callback back, so
        // onDeleted runs on the UI thread either way.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (single) {
                        MediaUtils.deleteTrack(this, id);
                        callback.onDeleted();
                    } else {
                        new Thread(() -> {
                            MediaUtils.deleteTracks(this, ids);
                            runOnUiThread(callback::onDeleted);
                        }).start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancelled())
                .show();
    }
}
