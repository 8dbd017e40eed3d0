/*
 * Checks the recent-videos screen, which is filled from the play history in the database. Videos
 * are played by tapping rows in the library, and a fresh RecentDetailActivity is then built to
 * read what was recorded. The tests check newest-first order, that a tap plays the chosen video
 * again, that a confirmed delete empties the history but keeps the videos, and that tapping the
 * video already playing in the floating window resumes it in place.
 */
package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.ui.widget.player.PlayerUtils;
import com.fenvaro.videolibrary.ui.recent.RecentDetailActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import testing.App;
import testing.Looping;
import testing.VideoLibrary;

/**
 * The recent videos: the ones played from the library, the last played first, read from the
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentVideosTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
        VideoLibrary.closeDatabase();
    }

    private static List<String> recent(Activity activity, int count) {
        // The list fills asynchronously, so the poll lays the activity out and checks again until
        // the recent list exists with exactly count rows. Only then are the titles read, in row
        // order.
        Looping.until(() -> {
            App.layout(activity);
            RecyclerView list = activity.findViewById(R.id.recent_list);
            return list != null && list.getAdapter().getItemCount() == count;
        });
        App.layout(activity);
        return App.rows(activity.findViewById(R.id.recent_list), R.id.video_item_title);
    }

    @Test
    public void listsTheVideosLastPlayedNewestFirst() throws Exception {
        VideoLibrary library = new VideoLibrary(temp.newFolder("videos"));
        library.add("Movies", "Beach", 300, 1000);
        library.add("Movies", "Alps", 100, 3000);
        library.add("Clips", "Canyon", 200, 2000);
        VideoLibrary.grantStorage();
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals(Arrays.asList("Alps", "Canyon", "Beach"), VideoLibrary.titles(videos, 3));

        // Opened before anything has played, the screen must show its empty view.
        RecentDetailActivity.Companion.start(videos);
        Activity empty = Robolectric.buildActivity(RecentDetailActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        Looping.until(() -> empty.findViewById(R.id.recent_empty).getVisibility() == android.view.View.VISIBLE);

        // Row 1 is Canyon and row 2 is Beach in the library's order. Each tap is followed by 1000
        // ms of idling so the play is recorded before the next, which makes Beach the last one
        // played.
        App.clickRow(videos.findViewById(R.id.rv_video), 1);
        Looping.idleFor(1000);
        App.clickRow(videos.findViewById(R.id.rv_video), 2);
        Looping.idleFor(1000);

        // A new screen is built without an intent, so it reads the history afresh rather than
        // reusing the earlier empty one.
        Activity recent = Robolectric.buildActivity(RecentDetailActivity.class).setup().get();
        // Beach, played last, comes first, and the unplayed Alps is absent.
        assertEquals(Arrays.asList("Beach", "Canyon"), recent(recent, 2));

        // A tap plays the recent list from that video.
        App.clickRow(recent.findViewById(R.id.recent_list), 1);
        // The tap starts the player screen and loads Canyon, row 1, into the shared player.
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Canyon", PlayerUtils.getInstance(recent).getMediaInfo().getTitle());
    }

    @Test
    public void theConfirmedDeleteClearsTheList() throws Exception {
        new VideoLibrary(temp.newFolder("videos")).add("Movies", "Beach", 300, 1000);
        VideoLibrary.grantStorage();
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoLibrary.titles(videos, 1);
        App.clickRow(videos.findViewById(R.id.rv_video), 0);
        Looping.idleFor(1000);

        Activity recent = Robolectric.buildActivity(RecentDetailActivity.class).setup().get();
        assertEquals(Arrays.asList("Beach"), recent(recent, 1));
        // Delete asks first; only the positive button clears the history, and the library keeps
        // the video afterwards.
        recent.findViewById(R.id.recent_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, recent(recent, 0).size());
        assertEquals(Arrays.asList("Beach"), VideoLibrary.titles(videos, 1));
    }

    @Test
    public void tapOnTheVideoOfTheFloatingWindowResumesIt() throws Exception {
        VideoLibrary library = new VideoLibrary(temp.newFolder("videos"));
        library.add("Movies", "Beach", 3000, 1000);
        VideoLibrary.grantStorage();
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoLibrary.titles(videos, 1);
        App.clickRow(videos.findViewById(R.id.rv_video), 0);
        ActivityController<VideoPlayActivity> screen =
                Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(videos).getNextStartedActivity()).setup();
        PlayerUtils player = PlayerUtils.getInstance(videos);
        Looping.until(player::isPlaying);
        // Overlay permission is granted so the floating button can start floating playback.
        ShadowSettings.setCanDrawOverlays(true);
        screen.get().findViewById(R.id.video_play_floating).performClick();
        // Closing the screen must not stop the floating player; it then plays for a while and is
        // paused at a known position.
        screen.pause().stop().destroy();
        Looping.idleFor(2000);
        player.pause();
        int position = player.getCurrentPosition();

        Activity recent = Robolectric.buildActivity(RecentDetailActivity.class).setup().get();
        assertEquals(Arrays.asList("Beach"), recent(recent, 1));
        // Tapping the video the floating window already holds starts no screen, resumes the same
        // player and keeps the paused position instead of starting over.
        App.clickRow(recent.findViewById(R.id.recent_list), 0);
        assertNull(shadowOf(recent).getNextStartedActivity());
        assertTrue(player.isPlaying());
        assertTrue(player.isFloatingPlaying());
        assertEquals(position, player.getCurrentPosition());
    }
}
