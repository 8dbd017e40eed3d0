/*
 * Runs VideoPlayActivity under Robolectric the way the playlist controller starts it. Each test
 * builds a plain host activity and asks CenterProvider's controller to play a PlaylistOptions
 * list. It then takes the intent the host started and builds the video screen from that intent.
 * Every screen gets the same PlayerUtils instance through getInstance, so position, current index,
 * last played id and per-path positions saved in PreferenceUtils carry from one screen to the next
 * within a test. Looping.until runs the main looper until the player reaches the awaited state,
 * because preparing and starting happen in posted steps.
 */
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

import app.media.video.util.PreferenceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import testing.Looping;
import testing.Videos;
import videocenter.CenterProvider;
import videomedia.MediaInfo;
import videooptions.PlaylistOptions;

/**
 * The video player as the music player's queue starts it: a list of videos, played from the
 * chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Holds the video files that Videos.video writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs after every test and releases the application-wide PlayerUtils instance that all
     * screens in these tests share.
     */
    @After
    public void releasePlayer() {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /**
     * Makes a MediaInfo backed by a file in the temporary folder; the duration is in milliseconds,
     * as the seek bar maximum of 6000 shows.
     */
    private MediaInfo video(long id, String title, int duration) throws IOException {
        return Videos.video(temp.getRoot(), id, title, duration);
    }

    /** Starts the player screen on the list as the queue and the video library do. */
    private ActivityController<VideoPlayActivity> play(List<MediaInfo> videos, int start) {
        // The host only has to start the player. getNextStartedActivity takes the intent the
        // controller started, and setup() then runs the screen through create, start and resume.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CenterProvider.get().getController().play(host, new PlaylistOptions.Builder()
                .setSongs(videos).setStartIndex(start).build());
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    @Test
    public void queuePlaysFromItsStartVideoAndMovesInTheList() throws Exception {
        Activity queueHost = Robolectric.buildActivity(Activity.class).setup().get();
        // Shuffle off keeps list order, so start index 1 is "Second" and previous and next move
        // one place at a time.
        CenterProvider.get().getController().play(queueHost, new PlaylistOptions.Builder()
                .setShuffle(false)
                .setSongs(Arrays.asList(video(1, "First", 4000), video(2, "Second", 6000)))
                .setStartIndex(1)
                .build());
        Intent intent = shadowOf(queueHost).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the exact intent the controller sent, so the list and start
        // index reach it as they would on a device.
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        PlayerUtils player = PlayerUtils.getInstance(screen);
        TextView title = screen.findViewById(R.id.video_play_title);
        SeekBar seekBar = screen.findViewById(R.id.video_play_seek);
        Looping.until(player::isPlaying);
        assertEquals("Second", title.getText().toString());
        // The seek bar's maximum is set to the loaded video's duration, 6000 ms for "Second".
        assertEquals(6000, seekBar.getMax());

        // Pausing takes effect at once, so isPlaying is checked without running the looper.
        screen.findViewById(R.id.video_play_toggle).performClick();
        assertFalse(player.isPlaying());
        // Setting the progress alone does not seek. The listener's onStopTrackingTouch, called as
        // at the end of a drag, is what moves the player to 3000 ms.
        seekBar.setProgress(3000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Looping.until(() -> player.getCurrentPosition() == 3000);
        screen.findViewById(R.id.video_play_toggle).performClick();
        assertTrue(player.isPlaying());

        // From index 1, previous loads "First"; its duration of 4000 ms shows that the new video
        // is the one playing.
        screen.findViewById(R.id.video_play_previous).performClick();
        Looping.until(() -> player.isPlaying() && player.getDuration() == 4000);
        assertEquals("First", title.getText().toString());
        // At index 0 a further previous leaves the index at 0; the list does not wrap backwards.
        screen.findViewById(R.id.video_play_previous).performClick();
        assertEquals(0, player.getCurrentIndex());

        // Next from index 0 returns to "Second", recognised by its 6000 ms duration.
        screen.findViewById(R.id.video_play_next).performClick();
        Looping.until(() -> player.isPlaying() && player.getDuration() == 6000);
        assertEquals("Second", title.getText().toString());
    }

    @Test
    public void libraryListResumesWhereTheVideoWasLeft() throws Exception {
        // The video library hands over MediaStore uris.
        MediaInfo first = new MediaInfo();
        first.setId(7);
        first.setTitle("Holiday");
        first.setPath("content://media/external/video/media/7");
        // "Holiday" is a content uri with no file behind it, so its duration of 8000 ms is
        // registered with ShadowMediaPlayer for its data source; the shadow player prepares only
        // sources it has media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ActivityController<VideoPlayActivity> screen = play(Arrays.asList(first, video(8, "Party", 5000)), 0);
        PlayerUtils player = PlayerUtils.getInstance(screen.get());
        Looping.until(player::isPlaying);
        player.seekTo(3000);
        Looping.until(() -> player.getCurrentPosition() >= 3000);
        // The activity is finished before the lifecycle runs down, as a user leaving the screen
        // would; afterwards the player reports id 7 as the last video played.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals(7, player.getLastPlayId());

        // Playing "Holiday" alone again starts at its saved place of 3000 ms or later rather than
        // at zero.
        play(Arrays.asList(first), 0);
        // The destroyed screen's context still yields the shared player instance.
        PlayerUtils again = PlayerUtils.getInstance(screen.get());
        Looping.until(again::isPlaying);
        assertTrue(again.getCurrentPosition() >= 3000);
    }

    @Test
    public void aNewListKeepsThePlaceOfTheVideoThatWasPlaying() throws Exception {
        MediaInfo holiday = video(7, "Holiday", 8000);
        MediaInfo party = video(8, "Party", 5000);
        PlayerUtils player = PlayerUtils.getInstance(play(Arrays.asList(holiday, party), 0).get());
        Looping.until(player::isPlaying);
        player.seekTo(3000);
        Looping.until(() -> player.getCurrentPosition() >= 3000);

        // Switching to a list without "Holiday" starts "Party" near its beginning. Holiday's place
        // stays in preferences under "position_" plus its path.
        play(Arrays.asList(party), 0);
        Looping.until(() -> player.isPlaying() && player.getDuration() == 5000);
        assertTrue(player.getCurrentPosition() < 3000);
        assertTrue(PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getInt("position_" + holiday.getPath(), 0) >= 3000);
    }

    @Test
    public void aBadFileSaysSoAndTheListEndsAfterItsLastVideo() throws Exception {
        // The file is created empty and has no id, so it cannot be prepared.
        MediaInfo broken = new MediaInfo();
        broken.setTitle("Broken");
        broken.setPath(temp.newFile("broken.mp4").getPath());
        VideoPlayActivity failed = play(Arrays.asList(broken), 0).get();
        // Gives the failed prepare 100 ms of looper time so the error path has run before the
        // toast is read.
        Looping.idleFor(100);
        assertFalse(PlayerUtils.getInstance(failed).isPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_play_failed), ShadowToast.getTextOfLatestToast());

        // A 300 ms video plays to its end. At the last index, next leaves the index at 0 and the
        // title unchanged, so the list stops after its last video.
        VideoPlayActivity screen = play(Arrays.asList(video(1, "Only", 300)), 0).get();
        PlayerUtils player = PlayerUtils.getInstance(screen);
        Looping.until(player::isPlaying);
        // Waits for the end of playback before pressing next.
        Looping.until(() -> !player.isPlaying());
        screen.findViewById(R.id.video_play_next).performClick();
        assertEquals(0, player.getCurrentIndex());
        assertEquals("Only", ((TextView) screen.findViewById(R.id.video_play_title)).getText().toString());
    }
}
