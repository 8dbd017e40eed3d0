/*
 * Robolectric tests of the recycler folder list, a folder's song page and the older ListView
 * folder list, all over one folder of three songs. Tapping a folder does not start the song page:
 * the list sends a GotoFolderTrack broadcast with the path, and the main activity then starts
 * FolderTrackRecyclerActivity, so tests check the broadcast before the started intent. The
 * recycler pages load their rows after setup, so tests wait on adapter counts before reading rows.
 * Other tests cover recreating the song page, an out-of-range removal, playing a folder from its
 * row menu and deleting a folder's songs.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mediasession.PlayerController;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The folder pages over one folder of three songs: the folder list, and the folder's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPagesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = temp.newFolder("music");
        TestLibrary library = new TestLibrary(folder);
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        library.addSong("Charlie", "Max", "Two", 60);
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Throws NullPointerException when the row has no view holder yet, so callers lay the page out
     * first.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Returns the most recently recorded broadcast; with none sent the index is -1 and get throws
     * IndexOutOfBoundsException.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void folderListOpensTheFolderWhoseSongsPlayFromTheTappedOne() {
        FolderBrowserRecyclerActivity folders = Robolectric.buildActivity(FolderBrowserRecyclerActivity.class).setup().get();
        RecyclerView list = folders.findViewById(R.id.track_recyclerview);
        // One folder holds all three songs, so the list settles at a single row.
        Looping.until(() -> list.getAdapter().getItemCount() == 1);
        App.layout(folders);
        assertEquals("music", text(list, 0, R.id.recycler_item_line1));
        assertEquals(folder.getPath(), text(list, 0, R.id.recycler_item_line2));
        assertEquals("3 songs", text(list, 0, R.id.recycler_item_track_count));

        // The tap also shows a toast with the slide_right_back_title string.
        App.clickRow(list, 0);
        Intent open = lastBroadcast();
        assertEquals("kx.music.equalizer.player.pro.GotoFolderTrack", open.getAction());
        assertEquals(folder.getPath(), open.getStringExtra("folder"));
        assertEquals(folders.getString(R.string.slide_right_back_title), ShadowToast.getTextOfLatestToast());

        // The main screen opens the folder's page with the extra.
        Looping.idleFor(10);
        Intent next = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(FolderTrackRecyclerActivity.class.getName(), next.getComponent().getClassName());
        FolderTrackRecyclerActivity page = Robolectric.buildActivity(FolderTrackRecyclerActivity.class, next).setup().get();
        RecyclerView tracks = page.findViewById(R.id.track_recyclerview);
        // Four items for three songs: position 0 is not a song row, so the titles are read from
        // positions 1 to 3.
        Looping.until(() -> tracks.getAdapter().getItemCount() == 4);
        App.layout(page);
        // Opening the page sets the static MainActivity.currentTitle to the folder's name.
        assertEquals("music", MainActivity.currentTitle);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            titles.add(text(tracks, i, R.id.line1));
        }
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles);

        // Position 2 is Bravo; the wait ends only when the player is playing and its current song
        // is Bravo.
        App.clickRow(tracks, 2);
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getCurrentSong() != null
                && "Bravo".equals(PlayerController.getCurrentSong().getTitle()));
        app.settle();
        App.layout(page);
        // Only the playing row shows its equalizer view; other rows are INVISIBLE rather than
        // GONE.
        View bars = tracks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.equalizer_view);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.INVISIBLE, tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.equalizer_view).getVisibility());
    }

    @Test
    public void turningTheDeviceKeepsTheFoldersSongs() {
        // The folder path is put on the intent directly, skipping the broadcast step.
        Intent open = new Intent(app.activity, FolderTrackRecyclerActivity.class).putExtra("folder", folder.getPath());
        ActivityController<FolderTrackRecyclerActivity> page = Robolectric.buildActivity(FolderTrackRecyclerActivity.class, open).setup();

        // recreate() destroys and rebuilds the activity as a rotation would, so page.get() returns
        // the new instance, which still loads the folder and keeps the title.
        page.recreate();
        RecyclerView tracks = page.get().findViewById(R.id.track_recyclerview);
        Looping.until(() -> tracks.getAdapter().getItemCount() == 4);
        assertEquals("music", MainActivity.currentTitle);
    }

    @Test
    public void aRemovedFolderPastTheEndLeavesTheListAsItIs() {
        FolderBrowserRecyclerActivity folders = Robolectric.buildActivity(FolderBrowserRecyclerActivity.class).setup().get();
        RecyclerView list = folders.findViewById(R.id.track_recyclerview);
        Looping.until(() -> list.getAdapter().getItemCount() == 1);

        // With one row, index 1 is past the end and the count stays 1; index 0 then removes the
        // only row.
        folders.removeTrack(1);
        assertEquals(1, list.getAdapter().getItemCount());
        folders.removeTrack(0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void olderFolderListOpensTheFolderAndPlaysItFromTheRowMenu() {
        FolderBrowserActivity page = Robolectric.buildActivity(FolderBrowserActivity.class).setup().get();
        App.layout(page);
        ListView list = page.getListView();
        // The older list's count is read right after layout, with no wait.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("music", ((TextView) row.findViewById(R.id.line1)).getText().toString());
        assertEquals(folder.getPath(), ((TextView) row.findViewById(R.id.line2)).getText().toString());
        assertEquals("3 songs", ((TextView) row.findViewById(R.id.track_count)).getText().toString());

        // A row click on the older list sends the same broadcast, and the main activity opens the
        // same recycler song page.
        row.performClick();
        Intent open = lastBroadcast();
        assertEquals("kx.music.equalizer.player.pro.GotoFolderTrack", open.getAction());
        assertEquals(folder.getPath(), open.getStringExtra("folder"));
        Looping.idleFor(10);
        assertEquals(FolderTrackRecyclerActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 5 plays the whole folder: the queue holds all three songs and starts at Alpha.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(5));
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getSongList().size() == 3
                && "Alpha".equals(PlayerController.getCurrentSong().getTitle()));
    }

    @Test
    public void deletingAFoldersSongsTakesTheFolderOffTheOlderList() {
        FolderBrowserActivity page = Robolectric.buildActivity(FolderBrowserActivity.class).setup().get();
        App.layout(page);
        page.getListView().getChildAt(0).findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 10 asks for confirmation; once confirmed, the folder's files are deleted, the list
        // empties and the folder on disk is left empty.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(10));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.until(() -> page.getListView().getAdapter().getCount() == 0);
        assertEquals(0, folder.list().length);
    }
}
