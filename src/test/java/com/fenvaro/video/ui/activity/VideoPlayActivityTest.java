package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvaro.video.ui.widget.player.PlayerUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import kx.music.equalizer.player.pro.R;
import testing.Looping;
import videocenter.CenterProvider;
import videomedia.MediaInfo;
import videooptions.PlaylistOptions;

/**
 * The video player as the music player's queue starts it: a list of videos, played from the
 * chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void releasePlayer() {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /** A video file that Robolectric's MediaPlayer plays for the given length. */
    private MediaInfo video(long id, String title, int duration) throws IOException {
        File file = temp.newFile(title + ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaInfo info = new MediaInfo();
        info.setId(id);
        info.setTitle(title);
        info.setPath(file.getPath());
        return info;
    }

    @Test
    public void queuePlaysFromItsStartVideoAndMovesInTheList() throws Exception {
        Activity queueHost = Robolectric.buildActivity(Activity.class).setup().get();
        CenterProvider.get().getController().play(queueHost, new PlaylistOptions.Builder()
                .setShuffle(false)
                .setSongs(Arrays.asList(video(1, "First", 4000), video(2, "Second", 6000)))
                .setStartIndex(1)
                .build());
        Intent intent = shadowOf(queueHost).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        PlayerUtils player = PlayerUtils.getInstance(screen);
        TextView title = screen.findViewById(R.id.video_play_title);
        SeekBar seekBar = screen.findViewById(R.id.video_play_seek);
        Looping.until(player::isPlaying);
        assertEquals("Second", title.getText().toString());
        assertEquals(6000, seekBar.getMax());

        screen.findViewById(R.id.video_play_toggle).performClick();
        assertFalse(player.isPlaying());
        seekBar.setProgress(3000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Looping.until(() -> player.getCurrentPosition() == 3000);
        screen.findViewById(R.id.video_play_toggle).performClick();
        assertTrue(player.isPlaying());

        screen.findViewById(R.id.video_play_previous).performClick();
        Looping.until(() -> player.isPlaying() && player.getDuration() == 4000);
        assertEquals("First", title.getText().toString());
        screen.findViewById(R.id.video_play_previous).performClick();
        assertEquals(0, player.getCurrentIndex());

        screen.findViewById(R.id.video_play_next).performClick();
        Looping.until(() -> player.isPlaying() && player.getDuration() == 6000);
        assertEquals("Second", title.getText().toString());
    }
}
