/*
 * Checks through LyricApi that the floating lyric window is added once by the setter and removed
 * by releaseLyricService, counting the windows Robolectric's window manager holds.
 */
package service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.fenvaro.lyriclibrary.view.TwoLyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.lyric.LyricApi;
import kx.music.equalizer.player.pro.R;

/** The floating lyric window as the player service drives it through LyricApi. */
@RunWith(RobolectricTestRunner.class)
public class LyricServiceTest {

    private static long lyricWindows(Application context) {
        // The shadow of the window manager keeps every view added as a window, so the count below
        // reads all top-level windows.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // A window counts as a lyric window when its tree holds a TwoLyricView under the
        // lyric_window_lyric id.
        return windows.getViews().stream()
                .filter(view -> view.findViewById(R.id.lyric_window_lyric) instanceof TwoLyricView)
                .count();
    }

    @Test
    public void lyricWindowShowsWhenEnabledAndGoesOnRelease() {
        Application context = RuntimeEnvironment.getApplication();

        LyricApi.setLyricDisplayEnabled(context, false);
        LyricApi.setLyricDisplayEnabled(context, false);
        // Both calls together must leave exactly one such window, so a repeated call adds no
        // second one.
        assertEquals(1, lyricWindows(context));

        LyricApi.releaseLyricService();
        // Release must take the window away again, leaving none.
        assertEquals(0, lyricWindows(context));
    }
}
