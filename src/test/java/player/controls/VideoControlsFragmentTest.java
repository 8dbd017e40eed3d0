/*
 * Plays one 10000 ms video through the video center controller, then opens the A-B loop panel on
 * the player screen. The test checks that the panel validates, saves and clears the loop, and that
 * the player follows it. openPanel taps the loop button and returns the view of the panel fragment
 * found by its tag; pick moves the panel's seek bar and taps one of its buttons. The player and
 * the loop model are singletons, so reset releases and clears them after each test.
 */
package player.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerUtils;
import com.fenvaro.videoplayer.LoopModel;
import com.fenvaro.videoplayer.PlayerViewIds;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import kx.music.equalizer.player.pro.R;
import testing.Looping;
import testing.Videos;
import videocenter.CenterProvider;
import videooptions.PlaylistOptions;

/**
 * The player's A-B loop panel: the span chosen on it plays over and over.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoControlsFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void reset() {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
        LoopModel.getInstance().clear();
    }

    private View openPanel(VideoPlayActivity screen) {
        screen.findViewById(R.id.video_play_loop).performClick();
        Looping.idleFor(10);
        // requireView throws if the panel fragment has no view, so a panel that failed to open
        // fails here.
        return ((VideoControlsFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(VideoControlsFragment.Companion.getTAG())).requireView();
    }

    private void pick(View panel, int position, int button) {
        SeekBar bar = panel.findViewById(PlayerViewIds.seekBar);
        bar.setProgress(position);
        panel.findViewById(button).performClick();
        Looping.idleFor(10);
    }

    @Test
    public void chosenSpanRepeatsUntilCleared() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CenterProvider.get().getController().play(host, new PlaylistOptions.Builder()
                .setSongs(Arrays.asList(Videos.video(temp.getRoot(), 1, "Lesson", 10000))).build());
        // The controller starts the player screen from the host activity, and that recorded intent
        // builds it.
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        PlayerUtils player = PlayerUtils.getInstance(screen);
        Looping.until(player::isPlaying);

        View panel = openPanel(screen);
        // The panel's seek bar must cover the video's full length, 10000 ms, before points are
        // picked.
        Looping.idleFor(1000);
        assertEquals(10000, ((SeekBar) panel.findViewById(PlayerViewIds.seekBar)).getMax());
        pick(panel, 2000, PlayerViewIds.leftButton);
        // An end at 1000 ms, before the 2000 ms start, is refused with a toast and nothing is
        // saved.
        pick(panel, 1000, PlayerViewIds.rightButton);
        assertEquals(screen.getString(R.string.video_set_the_loop_end_point_not_less_then_start_point), ShadowToast.getTextOfLatestToast());
        pick(panel, 4000, PlayerViewIds.rightButton);
        assertEquals(screen.getString(R.string.loop_settings_saved), ShadowToast.getTextOfLatestToast());
        // Saving closes the panel.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(VideoControlsFragment.Companion.getTAG()));
        LoopModel loop = LoopModel.getInstance();
        assertTrue(loop.isActive());
        assertEquals(4000, loop.getEndPosition());

        // From 3800 ms, 600 ms of play passes the 4000 ms end, so the loop sends playback back to
        // its 2000 ms start and the position then lies below 3000 ms.
        player.seekTo(3800);
        Looping.idleFor(600);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 2000 && player.getCurrentPosition() < 3000);

        panel = openPanel(screen);
        // The cover icon clears the loop.
        panel.findViewById(PlayerViewIds.coverIcon).performClick();
        Looping.idleFor(10);
        assertFalse(loop.isActive());
        assertEquals(screen.getString(R.string.video_loop_settings_clear_success), ShadowToast.getTextOfLatestToast());
        // With the loop cleared, the same seek plays on past 4000 ms.
        player.seekTo(3800);
        Looping.idleFor(600);
        assertTrue(player.getCurrentPosition() > 4000);
    }
}
