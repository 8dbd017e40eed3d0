/*
 * Drives the play queue dialog through the running activity and playback service. Each test starts
 * a song with play, opens the dialog with open, then acts on its RecyclerView rows. It checks both
 * the rows and the queue that PlayerController reports. After each action the app is settled, and
 * where rows are read again the dialog window is laid out anew, because view holders are only
 * found for rows laid out after the adapter changed. The library is rebuilt in a temporary folder
 * before each test and the app is finished after it.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.QueueManager;
import app.mediasession.PlayerController;
import kx.music.equalizer.player.pro.R;
import model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The play queue as the main screen's menu opens it, over four songs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws IOException {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        // Song lengths are given in seconds, and the tests tell which song plays by the service's
        // duration in milliseconds: Charlie's 60 becomes 60000 and Delta's 70 becomes 70000, the
        // only songs of those lengths.
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        library.addSong("Charlie", "Max", "Two", 60);
        library.addSong("Delta", "Max", "Two", 70);
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    private void play(int index) {
        PlayerController.playAt(index);
        // Waiting on the position as well as the playing flag keeps a song that was already
        // playing from ending the wait early.
        Looping.until(() -> app.service.isPlaying() && PlayerController.getQueuePosition() == index);
        app.settle();
    }

    private PlayQueueFragment open() {
        // Opens the queue through the activity's options menu item with id 2, then finds the
        // dialog fragment by its tag.
        shadowOf(app.activity).clickMenuItem(2);
        app.settle();
        PlayQueueFragment queue = (PlayQueueFragment) app.activity.getSupportFragmentManager().findFragmentByTag("QueueDialogFragment");
        // Lays out the dialog window so that findViewHolderForAdapterPosition returns holders for
        // its rows.
        layout(queue);
        return queue;
    }

    private void layout(PlayQueueFragment queue) {
        App.layout(queue.getDialog().getWindow().getDecorView());
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlayerController.getSongList()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    private static boolean marked(RecyclerView list, int position) {
        // A row counts as marked when its effect view is visible; the tests expect this for the
        // playing song's row alone.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effect_view).getVisibility() == View.VISIBLE;
    }

    /**
     * Presses the row's drag handle and moves the finger a little past the middle of another row.
     */
    private void drag(PlayQueueFragment queue, RecyclerView list, int from, int to) {
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(R.id.img_drag);
        // The touch starts at the handle's horizontal centre and the row's vertical centre.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // With a row height of 100, a drag up from 3 to 1 ends 25 px below row 1's top and a drag
        // down ends 75 px in, past the target's middle in the direction of travel either way.
        float targetY = list.findViewHolderForAdapterPosition(to).itemView.getTop() + row.getHeight() * (to < from ? 0.25f : 0.75f);
        long downTime = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps, so step 5 puts the finger halfway between y and targetY; after
            // each, 20 ms of looper time and a new layout let the list move rows before the next
            // event.
            float at = y + (targetY - y) * step / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
            Looping.idleFor(20);
            layout(queue);
        }
        // Lifting the finger at the target drops the row, and settling lets the new order reach
        // PlayerController.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, targetY, 0));
        app.settle();
    }

    @Test
    public void theQueueMarksThePlayingRowPlaysATappedOneAndIsReorderedByDragging() {
        play(1);
        PlayQueueFragment queue = open();
        RecyclerView list = App.list(queue, R.id.rv_queue);
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), App.rows(list, R.id.tv_title));
        // Bravo was started, so only row 1 is marked.
        assertTrue(marked(list, 1));
        assertFalse(marked(list, 0));

        // A tap on the playing row pauses it instead of restarting it.
        App.clickRow(list, 1);
        assertFalse(app.service.isPlaying());
        App.clickRow(list, 3);
        // Delta is the only 70 s song, so this duration shows the tap on row 3 switched songs.
        Looping.until(() -> app.service.isPlaying() && app.service.getDuration() == 70000);
        assertEquals("Delta", PlayerController.getCurrentSong().getTitle());

        // Moving the playing song from row 3 to row 1 shifts Bravo and Charlie down one; the queue
        // position follows the song to 1 and playback goes on.
        drag(queue, list, 3, 1);
        assertEquals(List.of("Alpha", "Delta", "Bravo", "Charlie"), queueTitles());
        assertEquals(1, PlayerController.getQueuePosition());
        assertTrue(marked(list, 1));
        assertEquals("Delta", PlayerController.getCurrentSong().getTitle());
        assertTrue(app.service.isPlaying());
    }

    @Test
    public void removingRowsKeepsThePlayingSongInRangeAndTheLastOneClosesTheQueue() {
        play(3);
        PlayQueueFragment queue = open();
        RecyclerView list = App.list(queue, R.id.rv_queue);
        // Removing the playing last row moves playback to Charlie, the new last song and the only
        // 60 s one.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_more).performClick();
        Looping.until(() -> app.service.isPlaying() && app.service.getDuration() == 60000);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), queueTitles());
        assertEquals("Charlie", PlayerController.getCurrentSong().getTitle());

        app.settle();
        // Laid out again so row 0 is the first row of the shortened list.
        layout(queue);
        // Removing a row before the playing one moves Charlie from position 2 to 1 without
        // stopping it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more).performClick();
        assertEquals(List.of("Bravo", "Charlie"), queueTitles());
        assertEquals(1, PlayerController.getQueuePosition());
        assertEquals("Charlie", PlayerController.getCurrentSong().getTitle());

        // Two more removals empty the queue; settle and layout before each keep position 0 a live
        // row.
        for (int left = 2; left > 0; left--) {
            app.settle();
            layout(queue);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more).performClick();
        }
        app.settle();
        // An empty queue may come back as null or as an empty list, so both are accepted.
        assertTrue(PlayerController.getSongList() == null || PlayerController.getSongList().isEmpty());
        assertFalse(app.service.isPlaying());
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("QueueDialogFragment"));
    }

    @Test
    public void clearingEmptiesTheQueueAndStopsPlaying() {
        play(0);
        PlayQueueFragment queue = open();
        queue.requireView().findViewById(R.id.iv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        // The queue is read from QueueManager here; null or empty both count as cleared.
        assertTrue(QueueManager.getInstance().getSongList() == null || QueueManager.getInstance().getSongList().isEmpty());
        assertFalse(app.service.isPlaying());
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("QueueDialogFragment"));
    }
}
