/*
 * Tests of NowPlayingRecyclerActivity over a queue of three songs that setUp starts playing at
 * Alpha. titles reads the rows, queue reads the player's song list and bars reads a row's
 * equalizer visibility, so each test can compare the page with the player after a tap, a drag, a
 * delete, a new queue or an out-of-range edit. Rows appear after setup, so tests wait for three
 * items before reading them.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mediasession.PlayerController;
import kx.music.equalizer.player.adapter.TrackAdapter;
import kx.music.equalizer.player.pro.R;
import model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The now playing page over a queue of three songs: the rows, the playing row, tap, reorder and
 * remove.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingPageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;
    private File charlie;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        // Charlie's file is kept so the delete test can check it is gone from disk.
        charlie = library.addSong("Charlie", "Max", "Two", 60);
        app = new App(library);
        PlayerController.playAt(0);
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 0);
        app.settle();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Walks every adapter position; a row that is not laid out has a null view holder and throws,
     * so callers lay the page out first.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlayerController.getSongList()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Returns a View visibility constant: VISIBLE marks the playing row and INVISIBLE the others.
     */
    private static int bars(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.equalizer_view).getVisibility();
    }

    @Test
    public void theQueueShowsThePlayingRowAndTapsPlayReorderAndRemove() {
        NowPlayingRecyclerActivity page = Robolectric.buildActivity(NowPlayingRecyclerActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.track_recyclerview);
        Looping.until(() -> list.getAdapter().getItemCount() == 3);
        App.layout(page);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(list));
        assertEquals(View.VISIBLE, bars(list, 0));
        assertEquals(View.INVISIBLE, bars(list, 1));

        // Another row plays from there; the playing row pauses.
        App.clickRow(list, 2);
        // Both conditions are needed: playing alone could still be true from Alpha before the
        // switch to position 2.
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == 2);
        app.settle();
        App.layout(page);
        assertEquals(View.VISIBLE, bars(list, 2));
        // Tapping the row that is already playing pauses it rather than restarting it.
        App.clickRow(list, 2);
        app.settle();
        assertFalse(PlayerController.isPlaying());

        // Charlie dragged above Bravo moves it in the player's queue, and stays the current song.
        TrackAdapter adapter = (TrackAdapter) list.getAdapter();
        // The drag start, the move onto row 1's holder and the drag end move Charlie from 2 to 1
        // in both the adapter and the player's queue.
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(2);
        adapter.onItemDragStart(dragged);
        adapter.onItemDragMoving(dragged, list.findViewHolderForAdapterPosition(1));
        adapter.onItemDragEnd(dragged);
        App.layout(page);
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles(list));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), queue());
        // The current song stays Charlie after the move, so the player's position follows the song
        // rather than the old index.
        assertEquals("Charlie", PlayerController.getCurrentSong().getTitle());

        // The row menu's delete, once confirmed, deletes the song and takes its row away.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // getItem(2) takes the menu's third entry by position, not by id; it opens a confirmation.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        App.layout(page);
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(list));
        assertFalse(charlie.exists());
    }

    @Test
    public void aNewQueueOfTheSameLengthShowsEachOfItsSongs() {
        NowPlayingRecyclerActivity page = Robolectric.buildActivity(NowPlayingRecyclerActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.track_recyclerview);
        Looping.until(() -> list.getAdapter().getItemCount() == 3);

        List<Song> songs = PlayerController.getSongList();
        // The new queue has the same length, three, and repeats Alpha.
        PlayerController.play(Arrays.asList(songs.get(0), songs.get(1), songs.get(0)), 0);
        page.sendBroadcast(new Intent("kx.music.equalizer.player.pro.update_current_playlist"));
        Looping.idleFor(1000);
        App.layout(page);
        // Row 2 turns from Charlie into Alpha, so an equal item count is not treated as an
        // unchanged queue.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Alpha"), titles(list));
    }

    @Test
    public void removingOrEditingPastTheEndOfTheQueueChangesNothing() {
        NowPlayingRecyclerActivity page = Robolectric.buildActivity(NowPlayingRecyclerActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.track_recyclerview);
        Looping.until(() -> list.getAdapter().getItemCount() == 3);

        // Index 3 is one past the last of three rows; neither the removal nor the update changes
        // any row.
        page.removeTrack(3);
        page.updateTrack(3, "X", "Y", "Z");
        App.layout(page);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(list));
    }
}
