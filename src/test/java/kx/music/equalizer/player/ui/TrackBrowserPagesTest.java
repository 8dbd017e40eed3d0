/*
 * Checks how the main activity routes page broadcasts, then the playlist track page, the bulk page
 * and the search page, over three songs: Alpha by Zed, Bravo by Amy, Charlie by Max. opened sends
 * a broadcast from the main activity and returns the activity start it caused; tests either
 * inspect that intent or give it to Robolectric to build the page. The track page's list puts a
 * shuffle header at adapter position 0, so n songs make n + 1 rows and song rows start at position
 * 1. songId reads the media store by title and returns -1 once a song is gone, which is how
 * deletion is checked. When a test has set page, tearDown closes it before finishing the app.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import database.MusicDatabase;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The main screen opens the classic library pages that the pages ask for by broadcast, and the
 * track list page shows, plays and deletes a playlist's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackBrowserPagesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;
    private ActivityController<TrackBrowserRecyclerActivity> page;

    @Before
    public void setUp() throws IOException {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        library.addSong("Charlie", "Max", "Two", 60);
        app = new App(library);
    }

    @After
    public void tearDown() {
        // Set only by tests that open a track page.
        if (page != null) {
            page.pause().stop().destroy();
        }
        app.finish();
    }

    private Intent opened(Intent broadcast) {
        app.activity.sendBroadcast(broadcast);
        Looping.idleFor(10);
        // Null when the broadcast started no activity.
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenOpensThePageEachBroadcastNames() {
        Intent folder = opened(new Intent("kx.music.equalizer.player.pro.GotoFolderTrack").putExtra("folder", "/music"));
        // Each route carries its extras over to the started page unchanged.
        assertEquals("kx.music.equalizer.player.ui.FolderTrackRecyclerActivity", folder.getComponent().getClassName());
        assertEquals("/music", folder.getStringExtra("folder"));

        Intent recent = opened(new Intent("kx.music.equalizer.player.pro.GotoTrack")
                .putExtra("playlist", "recentlyadded").putExtra("playlist_flag", true));
        assertEquals(TrackBrowserRecyclerActivity.class.getName(), recent.getComponent().getClassName());
        assertEquals("recentlyadded", recent.getStringExtra("playlist"));
        // GotoTrack and GotoTrackEdit open the same page; only the edit route sets ACTION_EDIT.
        assertNull(recent.getAction());

        Intent edit = opened(new Intent("kx.music.equalizer.player.pro.GotoTrackEdit").putExtra("playlist", "7"));
        assertEquals(TrackBrowserRecyclerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("7", edit.getStringExtra("playlist"));

        Intent back = opened(new Intent("kx.music.equalizer.player.pro.gotoback_image"));
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Going back returns to the main activity and clears the pages above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // When told to update, the main screen takes its title from the static currentTitle.
        MainActivity.currentTitle = "Songs of One";
        app.activity.sendBroadcast(new Intent("kx.music.equalizer.player.pro.updatehometile"));
        Looping.idleFor(10);
        assertEquals("Songs of One", app.activity.getTitle().toString());
    }

    private RecyclerView list() {
        return page.get().findViewById(R.id.track_recyclerview);
    }

    /**
     * The song rows' titles, below the shuffle header.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // lay out the page before reading titles.
        for (int i = 1; i < list().getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    private long songId(String title) {
        try (Cursor cursor = app.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null)) {
            // -1 when no media row has this title.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Opens the playlist Road, Charlie then Alpha, by the broadcast the main screen hears.
     */
    private void openRoad(String action) {
        // Charlie is added before Alpha, so the page lists them in that order, not alphabetically.
        long playlist = new MusicDatabase(app.activity).getOrCreatePlaylist("Road");
        PlaylistUtils.addToPlaylist(app.activity, new long[]{songId("Charlie"), songId("Alpha")}, playlist);
        Intent intent = opened(new Intent(action).putExtra("playlist", String.valueOf(playlist)));
        page = Robolectric.buildActivity(TrackBrowserRecyclerActivity.class, intent).setup();
        // Three rows are the header plus the two playlist songs, so the wait ends once the
        // playlist has loaded.
        Looping.until(() -> list().getAdapter().getItemCount() == 3);
        App.layout(page.get());
    }

    @Test
    public void playlistPageShowsPlaysAndDeletesItsSongs() {
        openRoad("kx.music.equalizer.player.pro.GotoTrackEdit");
        // The shuffle header, then the playlist's songs.
        assertEquals(Arrays.asList("Charlie", "Alpha"), titles());
        // Opening the playlist page sets the main screen's title to the playlist name.
        assertEquals("Road", MainActivity.currentTitle);

        // Position 2 is Alpha: the header is at 0 and Charlie at 1.
        App.clickRow(list(), 2);
        Looping.until(() -> PlayerController.getCurrentSong() != null);
        assertEquals("Alpha", PlayerController.getCurrentSong().getTitle());
        page.get().sendBroadcast(new Intent("kx.music.equalizer.player.pro.metachanged"));
        // The 600 ms idle lets the page react to the song change before the rows are laid out
        // again and the playing marker is read.
        Looping.idleFor(600);
        App.layout(page.get());
        View playing = list().findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, playing.findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.INVISIBLE, list().findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.equalizer_view).getVisibility());

        // A position past the last row changes nothing.
        page.get().removeTrack(2);
        assertEquals(3, list().getAdapter().getItemCount());

        // Item 2 of Charlie's row menu is the delete choice; confirming it removes the song from
        // the media store and its file from the music folder, and the list shrinks from 3 rows to
        // 2.
        list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.idleFor(10);
        assertEquals(-1, songId("Charlie"));
        assertFalse(new File(temp.getRoot(), "music/Charlie.wav").exists());
        App.layout(page.get());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alpha"), titles());
    }

    @Test
    public void aLongPressInAPlaylistOpensTheBulkPageWithItsSongs() {
        openRoad("kx.music.equalizer.player.pro.GotoTrack");
        // Long-pressing Alpha's row starts the bulk page with the whole playlist.
        list().findViewHolderForAdapterPosition(2).itemView.performLongClick();

        TrackFolderBulkActivity bulk = Robolectric.buildActivity(TrackFolderBulkActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup().get();
        app.settle();
        App.layout(bulk);
        ListView rows = bulk.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Charlie", ((TextView) rows.getChildAt(0).findViewById(R.id.line1)).getText().toString());
        assertEquals("Alpha", ((TextView) rows.getChildAt(1).findViewById(R.id.line1)).getText().toString());
        // Only the pressed song, Alpha at row 1, starts out checked.
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.track_check_box)).isChecked());
        assertEquals("Road", ((TextView) bulk.findViewById(R.id.bulk_home_text)).getText().toString());
    }

    @Test
    public void anArtistTappedInTheSearchListsItsSongs() {
        // The query Amy matches Bravo's artist, so the search shows a single artist row.
        QueryBrowserRecyclerActivity search = Robolectric.buildActivity(QueryBrowserRecyclerActivity.class,
                new Intent(app.activity, QueryBrowserRecyclerActivity.class).putExtra("query", "Amy")).setup().get();
        app.settle();
        App.layout(search);
        RecyclerView results = search.findViewById(R.id.track_recyclerview);
        assertEquals(Arrays.asList("Amy"), App.rows(results, R.id.line1));
        App.clickRow(results, 0);

        Intent view = shadowOf(search).getNextStartedActivity();
        // The tap's intent is resolved through the package manager, then made explicit with that
        // class name so Robolectric can build the page.
        ResolveInfo target = search.getPackageManager().resolveActivity(view, 0);
        assertEquals(TrackBrowserRecyclerActivity.class.getName(), target.activityInfo.name);
        page = Robolectric.buildActivity(TrackBrowserRecyclerActivity.class,
                view.setClassName(search, target.activityInfo.name)).setup();
        // Two rows: the header and Bravo, Amy's only song.
        Looping.until(() -> list().getAdapter().getItemCount() == 2);
        App.layout(page.get());
        assertEquals(Arrays.asList("Bravo"), titles());
    }
}
