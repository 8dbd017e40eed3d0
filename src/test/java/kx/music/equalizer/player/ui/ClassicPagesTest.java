/*
 * Robolectric tests that write three songs into a temporary folder, start the app over them, then
 * open the classic playlist, search, bulk-selection, delete and track pages and drive them through
 * rows, popup menus and dialogs. The helpers share one App: open builds a page against the main
 * activity and settles it, choose opens a row's popup menu and fires one item by id, and name
 * fills and confirms the naming dialog that item opened, so name must follow choose. Assertions
 * read back the rows, the intents started, the broadcasts recorded and the files left on disk.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The classic playlists, search, bulk selection and delete pages over three songs, opened while
 * the main screen runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicPagesTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so files deleted by one
     * test are back for the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private TestLibrary library;
    private App app;
    private File music;

    @Before
    public void setUp() throws Exception {
        // The bulk page, the delete page and the search reload all find songs by this folder's
        // path.
        music = temp.newFolder("music");
        library = new TestLibrary(music);
        // The query "e" used later matches Charlie by title, Zed by artist and One by album, and
        // none of the other names.
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        library.addSong("Charlie", "Max", "Two", 60);
        // The App is built only after all three songs exist, so the library it starts with holds
        // every one of them.
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * setClass changes the given intent in place, so any extras the caller put on it reach the
     * page; setup() runs the lifecycle through resume.
     */
    private <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent.setClass(app.activity, page)).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * The app settles first and the page is laid out after, so the rows show the loaded data and
     * have view holders to look up.
     */
    private void settle(Activity page) {
        app.settle();
        App.layout(page);
    }

    /**
     * Scans every broadcast the application shadow has recorded, so a matching broadcast sent
     * before the call still makes this return true.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    /**
     * Settles before the lookup because findViewHolderForAdapterPosition returns null for a row
     * that has not been laid out; itemId is a menu item id passed to findItem, not a position.
     */
    private void choose(RecyclerView list, int row, int itemId) {
        app.settle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recycler_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /**
     * Takes the most recently shown dialog, so it acts on the naming dialog only when called
     * straight after the menu item that opened it.
     */
    private void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_playlist_name)).setText(name);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
    }

    @Test
    public void playlistsShowTheirCountsOpenAndAreCreatedRenamedAndDeleted() {
        // The test relies on this call returning the id of a playlist named "Road", which the list
        // then shows.
        long road = PlaylistUtils.getPlaylistIdByName(app.activity, "Road");
        // Adding songs 3 and 1 gives Road two songs, so its row reads "2 songs", while "Recently
        // added" counts all three.
        PlaylistUtils.addToPlaylist(app.activity, new long[]{3, 1}, road);
        PlaylistBrowserRecyclerActivity page = open(PlaylistBrowserRecyclerActivity.class, new Intent());
        RecyclerView list = page.findViewById(R.id.track_recyclerview);
        // The two built-in rows come before the user's playlist.
        assertEquals(List.of("Recently added", "Favourites", "Road"), App.rows(list, R.id.recycler_item_line1));
        assertEquals("3 songs", App.rows(list, R.id.recycler_item_track_count).get(0));
        assertEquals("2 songs", App.rows(list, R.id.recycler_item_track_count).get(2));

        // Tapping a user playlist starts the track page with the playlist id as a string extra;
        // tapping the built-in row at 0 passes "recentlyadded" instead.
        App.clickRow(list, 2);
        settle(page);
        Intent edit = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(TrackBrowserRecyclerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(String.valueOf(road), edit.getStringExtra("playlist"));
        App.clickRow(list, 0);
        settle(page);
        assertEquals("recentlyadded", shadowOf(app.activity).getNextStartedActivity().getStringExtra("playlist"));

        // Item 5 followed by a name renames Road in place: the list keeps three rows, with Trip
        // where Road was.
        choose(list, 2, 5);
        name("Trip");
        settle(page);
        assertEquals(List.of("Recently added", "Favourites", "Trip"), App.rows(list, R.id.recycler_item_line1));

        // Item 4 on the first row followed by a name adds a playlist: the count grows to four, but
        // Gym's position is not asserted.
        choose(list, 0, 4);
        name("Gym");
        settle(page);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(App.rows(list, R.id.recycler_item_line1).contains("Gym"));

        // Trip's row is looked up by name because adding Gym can move it.
        int trip = App.rows(list, R.id.recycler_item_line1).indexOf("Trip");
        // Item 3 deletes the playlist without a dialog, so only a settle follows.
        choose(list, trip, 3);
        settle(page);
        assertFalse(App.rows(list, R.id.recycler_item_line1).contains("Trip"));
        assertEquals(2, PlaylistUtils.getAllPlaylistsById(page).size());
        // The index equals the item count, one past the last row; the count stays 3, so an
        // out-of-range index leaves the list as it is.
        page.removeItemAt(list.getAdapter().getItemCount());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsSongsArtistsAndAlbumsAndReloadsAfterABulkDelete() {
        // The query arrives as the "query" extra; the rows come back in the order song, artist,
        // album.
        QueryBrowserRecyclerActivity page = open(QueryBrowserRecyclerActivity.class, new Intent().putExtra("query", "e"));
        RecyclerView list = page.findViewById(R.id.track_recyclerview);
        assertEquals(List.of("Charlie", "Zed", "One"), App.rows(list, R.id.line1));

        // The artist row starts a page of the given type with isFromSearch set, and this intent is
        // read from the search page's own shadow.
        App.clickRow(list, 1);
        Intent artist = shadowOf(page).getNextStartedActivity();
        assertEquals("kx.music.equalizer.player.pro.cursor.dir/track2", artist.getType());
        assertTrue(artist.getBooleanExtra("isFromSearch", false));

        // Tapping the song row plays it; the wait ends only once the service reports playing.
        App.clickRow(list, 0);
        Looping.until(() -> app.service.isPlaying());
        assertEquals("Charlie", PlayerController.getCurrentSong().getTitle());

        // The file is deleted through MediaUtils, and the bulk-delete broadcast tells the open
        // page to reload, after which the song row is gone and the artist and album rows stay.
        for (kx.music.equalizer.player.model.Music song : MediaUtils.loadTracks(page, music.getPath())) {
            if (song.getTitle().equals("Charlie")) MediaUtils.deleteTrack(page, song.getId());
        }
        page.sendBroadcast(new Intent("action_bulk_delete_notify"));
        settle(page);
        assertEquals(List.of("Zed", "One"), App.rows(list, R.id.line1));
    }

    @Test
    public void bulkSelectionDeletesTheChosenSongsAfterTheConfirmation() {
        // Type 5 lists the folder's songs, the title extra fills the header, and clickPosition 0
        // starts with the first row already checked.
        TrackFolderBulkActivity page = open(TrackFolderBulkActivity.class, new Intent().putExtra("type", 5)
                .putExtra("folder", music.getPath()).putExtra("title", "music").putExtra("clickPosition", 0));
        ListView list = page.getListView();
        assertEquals("music", ((TextView) page.findViewById(R.id.bulk_home_text)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.track_check_box)).isChecked());
        // Clicking row 2 checks it as well, and the list is laid out again so the check box shows
        // the new state.
        list.performItemClick(list.getChildAt(2), 2, 0);
        App.layout(page);
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.track_check_box)).isChecked());

        // The delete icon only opens a confirmation; its positive button starts the deletion,
        // which ends with the bulk-delete broadcast the test waits for.
        page.findViewById(R.id.bulk_delete_iv).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.until(() -> sent("action_bulk_delete_notify"));
        // Only the two checked rows' files are gone (rows 0 and 2), while the unchecked Bravo
        // stays.
        assertFalse(new File(music, "Charlie.wav").exists());
        assertFalse(new File(music, "Alpha.wav").exists());
        assertTrue(new File(music, "Bravo.wav").exists());
    }

    @Test
    public void theDeletePageDeletesTheGivenSongs() {
        // The folder's song ids are turned into a long array, and only the first is handed to the
        // page.
        long[] ids = MediaUtils.getFolderSongIds(app.activity, music.getPath()).stream().mapToLong(Long::longValue).toArray();
        // The description is shown as given: the page deletes the one id passed even though the
        // text says three.
        DeleteItemsActivity page = open(DeleteItemsActivity.class, new Intent().putExtra("description", "Delete 3 songs?")
                .putExtra("items", new long[]{ids[0]}).putExtra("isVideo", false).putExtra("itemsId", 0L));
        assertEquals("Delete 3 songs?", ((TextView) page.findViewById(R.id.prompt)).getText().toString());
        // The page finishes as soon as delete is clicked, and the file removal is waited for
        // separately, so the deletion goes on after the page finishes.
        page.findViewById(R.id.delete).performClick();
        assertTrue(page.isFinishing());
        Looping.until(() -> !new File(music, "Alpha.wav").exists());
        assertTrue(new File(music, "Bravo.wav").exists());
    }

    @Test
    public void aSongsTagsAreEditedFromItsRowMenu() {
        // The GotoTrack broadcast makes the main activity start the track page; after idling, the
        // intent it started is used to open the page.
        app.activity.sendBroadcast(new Intent("kx.music.equalizer.player.pro.GotoTrack"));
        Looping.idleFor(10);
        TrackBrowserRecyclerActivity page = open(TrackBrowserRecyclerActivity.class, shadowOf(app.activity).getNextStartedActivity());
        RecyclerView list = page.findViewById(R.id.track_recyclerview);
        // Row 2 is Bravo's row; its menu item 6 opens a choice dialog instead of acting at once.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(6));

        // The first entry of the dialog's content is clicked, which closes the choice and opens
        // the tag editor filled from Bravo's row.
        Dialog choice = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) ((android.view.ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0).performClick();
        assertFalse(choice.isShowing());
        Dialog tags = ShadowDialog.getLatestDialog();
        assertEquals("Bravo", ((EditText) tags.findViewById(R.id.tv_track_title)).getText().toString());
        ((EditText) tags.findViewById(R.id.tv_track_title)).setText("Bravo Live");
        ((EditText) tags.findViewById(R.id.tv_track_artist)).setText("Amy B");
        // Saving closes the editor; after settling, the row shows the new title and a query by
        // that title finds exactly one track.
        tags.findViewById(R.id.btn_save).performClick();
        assertFalse(tags.isShowing());
        settle(page);
        assertEquals("Bravo Live", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.line1)).getText().toString());
        assertTrue(kx.music.equalizer.player.util.DiffUtils.queryTracks(page, null, null, null, "Bravo Live", true).size() == 1);
    }
}
