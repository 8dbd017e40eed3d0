/*
 * Opens the Compose lyric menu on a bare ComponentActivity after saving one line for a song, taps
 * the reset row and then OK through the Compose test helper, and expects the song's lyric file to
 * be left empty.
 */
package app.lyric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.lyric2.LyricFileHelper;
import model.LyricColors;
import testing.Compose;

/** The Compose lyric menu: its "reset" row opens a confirm dialog that empties the song's lyric. */
@RunWith(RobolectricTestRunner.class)
public class LyricMoreDialogTest {

    /**
     * Idles the main looper ten times in 20 ms steps, 200 ms of virtual time in all, so the dialog
     * is composed and shown before any row is clicked.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void resetRowEmptiesTheSongsLyricAfterConfirming() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The file handle is taken before the reset so the same path can be read back afterwards.
        File lrc = LyricFileHelper.INSTANCE.getLrcFile(activity, 31L);
        LyricFileHelper.INSTANCE.saveLyric(activity, 31L, "[00:01.00]some line");

        LyricApi.showLyricMoreDialog(activity, 31L, "Paper Lanterns", "The Harbor Lights",
                new LyricColors(0xFF000000, 0xFFFFFFFF, 0xFF4FC3F7));
        settle();
        Compose.click("Reset lyrics");
        Compose.click("OK");

        // The file is expected to exist but be empty; readAllBytes would throw if it had been
        // deleted.
        assertEquals("", new String(Files.readAllBytes(lrc.toPath())));
    }
}
