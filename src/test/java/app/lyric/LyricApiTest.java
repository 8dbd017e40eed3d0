/*
 * Tests of the player's lyric entry points, run against a local stub of the lyric site whose
 * address reaches the code through the "lyric.server" system property. Each download test calls
 * downloadLyric, waits for the first event its callback reports, and checks which source answered:
 * a cached file for the song id, a matching .lrc file in the public music folder, the stub site,
 * or none at all. The last test opens the lyric editor through the API, saves edited text and
 * checks that a registered listener hears an Edit source. The lyric cache is released before each
 * test, so a lyric parsed in one test does not carry into the next.
 */
package app.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.fenvaro.baselyric.ui.activity.LyricEditorActivity;
import com.fenvaro.music.base.netease.lyric.script.LyricSiteStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.lyric2.LyricFileHelper;
import app.lyric2.LyricsEvent;
import app.lyric2.SourceType;
import app.visualizer.VisualizerModes;
import kx.music.equalizer.player.pro.R;
import model.LyricColors;

/** The lyric calls of the player service: download (cache, local file, lyric site) and listeners. */
@RunWith(RobolectricTestRunner.class)
public class LyricApiTest {
    private Application context;
    private LyricSiteStub site;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // A fresh stub is started for each test and stopped in tearDown. The property is cleared
        // afterwards so later tests don't reach a stopped server.
        site = LyricSiteStub.start();
        System.setProperty("lyric.server", site.url());
        LyricApi.releaseLyricCache();
    }

    @After
    public void tearDown() {
        site.stop();
        System.clearProperty("lyric.server");
    }

    /**
     * Turns the callback into a blocking call. The lambda pushes each event onto a thread-safe
     * queue, and the helper returns the first one, or null if nothing arrives within ten seconds;
     * that null then fails the assertEquals. Only the first event is read. The lambda returns null
     * to satisfy the callback's return type.
     */
    private LyricsEvent download(long id, String title, String artist) throws InterruptedException {
        BlockingQueue<LyricsEvent> events = new LinkedBlockingQueue<>();
        LyricApi.downloadLyric(context, id, title, artist, false, false, event -> {
            events.add(event);
            return null;
        }, 0L);
        return events.poll(10, TimeUnit.SECONDS);
    }

    private static void write(File file, String text) throws IOException {
        // Missing parent folders are created first, because Files.write fails if the directory
        // doesn't exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadLyricUsesTheSongsCachedLyric() throws Exception {
        write(LyricFileHelper.INSTANCE.getLrcFile(context, 11L), "[00:01.00]cached line");

        // The stub site has no lyric for this title and artist, so the event can only come from
        // the cached file written above.
        assertEquals(LyricsEvent.LYRIC_EXISTS, download(11L, "Not On The Site", "Nobody"));
        // currentLyrics holds parsed lines with the timestamp removed, so only the text after
        // [00:01.00] is compared.
        assertEquals("cached line", VisualizerModes.Companion.currentLyrics().get(0).text());
    }

    @Test
    public void downloadLyricCopiesAMatchingLocalLyricFile() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The file name follows the "artist - title.lrc" form, built from the same artist and
        // title that are passed to download below.
        write(new File(music, "Ada Vell - Morning Tram.lrc"), "[00:02.00]local line");

        assertEquals(LyricsEvent.COPY_SUCCEED, download(12L, "Morning Tram", "Ada Vell"));
        // The copy is expected to keep the raw text, timestamp included, under the song's own
        // lyric path.
        assertEquals("[00:02.00]local line", read(LyricFileHelper.INSTANCE.getLrcFile(context, 12L)));
    }

    @Test
    public void downloadLyricFallsBackToTheLyricSite() throws Exception {
        assertEquals(LyricsEvent.DOWNLOAD_SUCCEED, download(13L, "Paper Lanterns", "Harbor Lights"));
        // Only one line of the file is checked, so other lines served by the stub don't matter.
        // The parsed list is expected to start with the site's first line.
        assertTrue(read(LyricFileHelper.INSTANCE.getLrcFile(context, 13L)).contains("[00:05.50]and watched the river take the light"));
        assertEquals("We hung our lanterns on the line", VisualizerModes.Companion.currentLyrics().get(0).text());
    }

    @Test
    public void downloadLyricFailsWhenTheSiteHasNoLyric() throws Exception {
        // The stub has no lyric for this song, so a failure event is expected rather than a
        // timeout.
        assertEquals(LyricsEvent.DOWNLOAD_FAILED, download(15L, "Salt and Cedar", "North Fields"));
    }

    @Test
    public void lyricListenersHearWhereAnEditedLyricCameFrom() throws Exception {
        List<SourceType> heard = Collections.synchronizedList(new ArrayList<>());
        // The listener is registered on the API itself, not per call. The list is synchronized so
        // the listener can add to it from whatever thread the API calls it on.
        LyricApi.addLyricListener(source -> {
            heard.add(source);
            return null;
        });
        // Opening the editor only starts an activity. The editor is then built from the recorded
        // intent so it receives the song id and the ARGB colours.
        LyricApi.openLyricEditor(context, 14L, new LyricColors(0xFF000000, 0xFFFFFFFF, 0xFF4FC3F7));
        Intent started = shadowOf(context).getNextStartedActivity();
        LyricEditorActivity editor = Robolectric.buildActivity(LyricEditorActivity.class, started).setup().get();

        ((EditText) editor.findViewById(R.id.lyric_editor_text)).setText("[00:03.00]edited line");
        editor.findViewById(R.id.lyric_editor_save).performClick();

        // A singleton list fails both on a missing notice and on a second one, so exactly one Edit
        // notice is required.
        assertEquals(Collections.singletonList(SourceType.Edit), heard);
        assertEquals("[00:03.00]edited line", read(LyricFileHelper.INSTANCE.getLrcFile(context, 14L)));
        assertTrue(editor.isFinishing());
    }
}
