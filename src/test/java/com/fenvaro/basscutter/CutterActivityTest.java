/*
 * Drives the audio cutter end to end on Robolectric. Each test builds a small song library in a
 * temporary folder and starts the cutter through CutterActivity.companion.start from a bare host
 * activity. It then waits until the end bar's maximum equals the song's length in milliseconds.
 * The marks are moved by sending touch events to the two AudioSeekBars. The cut button writes a
 * WAV file under the external storage's Music/Music Cutter folder, and the result dialog is found
 * by the fragment tag "cutter". Playback is checked by reading the selected state of the play
 * buttons after idling the main looper for set times.
 */
package com.fenvaro.basscutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvaro.basscutter.view.AudioSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.pro.R;
import testing.Looping;
import testing.TestLibrary;

/**
 * The audio cutter as the song menu opens it: a range of a song is chosen, heard and cut into a
 * new file.
 */
@RunWith(RobolectricTestRunner.class)
public class CutterActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private TestLibrary library;
    private File song;

    /**
     * Runs before every test, so each test gets its own folder and a library holding one song
     * added with length 10, which open later sees as a bar maximum of 10000.
     */
    @Before
    public void makeLibrary() throws Exception {
        library = new TestLibrary(temp.newFolder("music"));
        song = library.addSong("Morning Song", "Artist", "Album", 10);
        library.install();
    }

    /** Opens the cutter the way the song menu does and waits until the song is loaded. */
    private CutterActivity open(String title, File file, int duration) {
        // A plain activity hosts the call, so the cutter is started with exactly the intent the
        // companion method builds, taken back from the host's shadow.
        Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();
        CutterActivity.companion.start(menuHost, title, file.getPath());
        Intent intent = shadowOf(menuHost).getNextStartedActivity();
        CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
        AudioSeekBar end = cutter.findViewById(R.id.cutter_end_bar);
        // The width check matters as much as the maximum: drag scales its touch positions by the
        // bar's width, which stays zero until layout has run.
        Looping.until(() -> end.getMax() == duration && end.getWidth() > 0);
        return cutter;
    }

    /** Drags the bar's thumb to the given share of its width. */
    private static void drag(AudioSeekBar bar, float share) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The press lands in the middle of the bar and the move carries it to the share; with a
        // width of 400, a share of 0.25 moves to x = 100. All three events carry the same
        // timestamp.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * share, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * share, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void songMenuOpensTheCutterOnTheWholeSong() {
        CutterActivity cutter = open("Morning Song", song, 10000);

        assertEquals("Morning Song", text(cutter, R.id.cutter_song_title));
        assertEquals("Start 0:00", text(cutter, R.id.cutter_start_time));
        assertEquals("End 0:10", text(cutter, R.id.cutter_end_time));
    }

    @Test
    public void savingTheChosenRangeWritesItAndOffersTheResult() throws Exception {
        CutterActivity cutter = open("Morning Song", song, 10000);
        AudioSeekBar start = cutter.findViewById(R.id.cutter_start_bar);
        AudioSeekBar end = cutter.findViewById(R.id.cutter_end_bar);
        drag(start, 0.25f);
        drag(end, 0.75f);
        // Only bounds are asserted, so the test does not depend on the exact mapping from touch
        // position to progress; a quarter of a 10000 bar lands near 2500, well above 1000.
        assertTrue(start.getProgress() > 1000 && end.getProgress() < 9000);

        File cut = new File(Environment.getExternalStorageDirectory(), "Music/Music Cutter/Morning Song.wav");
        // Robolectric's media player only prepares data sources it has media info for, so the
        // output path is registered with a 5000 ms length before the cut is made.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        cutter.findViewById(R.id.cutter_cut_button).performClick();
        // The wait ends only once the dialog is added, its view exists and its save text reads
        // Saved, because the file and scanner checks below need the write to be finished.
        Looping.until(() -> result(cutter) != null && result(cutter).getView() != null
                && "Saved".equals(text(result(cutter).requireView(), R.id.cutter_save_text)));
        // With marks at, say, 2500 and 7500, the expected length is 44 + 5000 × 8 = 40044 bytes.
        DialogFragment result = result(cutter);

        // 8000 bytes a second: 44 header bytes, then 8 bytes for each millisecond chosen.
        assertEquals(44 + (end.getProgress() - start.getProgress()) * 8L, cut.length());
        assertEquals("RIFF", new String(Files.readAllBytes(cut.toPath()), 0, 4, "US-ASCII"));
        // The new file is handed to the media scanner, whose scanned paths Robolectric records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(cut.getPath()));
        assertTrue(result.requireView().findViewById(R.id.cutter_play_button).isEnabled());

        // The cut plays; another player that takes focus for good leaves it paused.
        View play = result.requireView().findViewById(R.id.cutter_play_button);
        play.performClick();
        Looping.until(play::isSelected);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(cutter.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A permanent loss followed by a gain must not resume the cut: after 200 ms of idling the
        // play button is still unselected.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Looping.idleFor(200);
        assertFalse(play.isSelected());

        result.requireView().findViewById(R.id.cutter_toolbar_home).performClick();
        // The result dialog's home button leaves the cutter for the main screen.
        Intent home = shadowOf(cutter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void previewPlaysFromTheStartMarkAndStopsAtTheEndMark() {
        CutterActivity cutter = open("Morning Song", song, 10000);
        // The end mark goes to about a fifth of 10000, near 2000 ms. The preview is still on after
        // 500 ms and has stopped once 3000 ms have passed in all.
        drag(cutter.findViewById(R.id.cutter_end_bar), 0.2f);
        View play = cutter.findViewById(R.id.cutter_preview_button);

        play.performClick();
        Looping.idleFor(500);
        assertTrue(play.isSelected());

        Looping.idleFor(2500);
        assertFalse(play.isSelected());
    }

    @Test
    public void aSongThatCantBeCutIsReportedAndNothingIsWritten() throws Exception {
        File broken = temp.newFile("Broken.mp3");
        // These eight bytes are written under an .mp3 name. The 5000 ms media info lets the screen
        // load the file, and the cut is expected to fail on the content.
        Files.write(broken.toPath(), new byte[]{(byte) 0xff, (byte) 0xfb, 0x10, 0x00, 1, 2, 3, 4});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        CutterActivity cutter = open("Broken", broken, 5000);

        cutter.findViewById(R.id.cutter_cut_button).performClick();
        Looping.until(() -> cutter.getString(R.string.cutter_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Extra idling lets any late work finish before the test checks that no result dialog was
        // added and no file was left.
        Looping.idleFor(100);

        assertNull(result(cutter));
        String[] written = new File(Environment.getExternalStorageDirectory(), "Music/Music Cutter").list();
        // File.list returns null when the folder was never made, which counts as nothing written.
        assertEquals(0, written == null ? 0 : written.length);
    }

    private static DialogFragment result(CutterActivity cutter) {
        // The result dialog is found by its fragment tag; null means it was never shown.
        return (DialogFragment) cutter.getSupportFragmentManager().findFragmentByTag("cutter");
    }

    /**
     * Same as the activity version, but reads views inside the result dialog.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
