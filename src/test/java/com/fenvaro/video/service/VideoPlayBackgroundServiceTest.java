/*
 * Plays a two-video playlist in the player screen, switches it to background play, and then works
 * the buttons of the service's foreground notification. Robolectric only records a started
 * service, so the test builds VideoPlayBackgroundService itself from the intent the screen sent.
 * It closes the screen first, so the sound has to carry on without it. After exit, the player must
 * be stopped and must remember the second video's id. That video's seeded database row must also
 * show its play count raised from 2 to 3 and a saved watch progress.
 */
package com.fenvaro.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import app.media.video.R;
import testing.Looping;
import testing.Videos;
import videocenter.CenterProvider;
import videomedia.MediaInfo;
import videooptions.PlaylistOptions;

/**
 * Background play: the sound goes on with a notification whose next button moves on in the list
 * and whose exit button stops the service and keeps where the video was.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayBackgroundServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The player is a shared instance from getInstance that outlives a test, so it is released
     * here to keep one test's playback out of the next.
     */
    @After
    public void releasePlayer() {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /** The notification as it shows. */
    private static View shown(Notification notification) {
        // Applies the notification's RemoteViews to a new throwaway FrameLayout, so every call
        // builds fresh views from whatever the content view holds at that moment, and clicking
        // them fires what the service attached.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String shownTitle(Notification notification) {
        // The check after "next" passes this same Notification object again, so it sees "Evening"
        // only if the service changes this object's content view.
        return ((TextView) shown(notification).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void soundGoesOnWithANotificationWhoseNextAndExitAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaInfo first = Videos.video(temp.getRoot(), 11, "Morning", 30000);
        MediaInfo second = Videos.video(temp.getRoot(), 12, "Evening", 30000);
        SupportSQLiteDatabase db = MediaDatabase.getInstance(app).getOpenHelper().getWritableDatabase();
        // Seeds a row only for the second video (id 12), with play count 2 and progress 0, so the
        // final poll can tell that this run raised the count to 3 and saved a progress.
        db.execSQL("INSERT INTO video (video_id, folder_id, video_size, date_modified, video_duration, video_last_watch_time,"
                + " video_last_watch_progress, video_width, video_height, audio_track, video_audio_track_index,"
                + " thumbnail_error_count, video_play_count, video_title, video_path, video_is_private)"
                + " VALUES (?, 0, 0, 0, 30000, 0, 0, 0, 0, 0, 0, 0, 2, ?, ?, 0)", new Object[]{12, "Evening", second.getPath()});

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts playback through the controller from a bare host activity; the player screen it
        // launches is then taken from the host's recorded started activities and set up by hand.
        CenterProvider.get().getController().play(host, new PlaylistOptions.Builder().setSongs(Arrays.asList(first, second)).build());
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PlayerUtils player = PlayerUtils.getInstance(app);
        // Background play is chosen only after the player really plays, so there is sound to carry
        // on.
        Looping.until(player::isPlaying);

        screen.get().findViewById(kx.music.equalizer.player.pro.R.id.video_play_background).performClick();
        // The click only records the service start; the screen is torn down before the service
        // runs, as happens when the user leaves it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VideoPlayBackgroundService.class.getName(), start.getComponent().getClassName());
        screen.pause().stop().destroy();
        // create then startCommand(flags 0, startId 1) is the order the system would use, and the
        // notification exists only after startCommand.
        ServiceController<VideoPlayBackgroundService> service = Robolectric.buildService(VideoPlayBackgroundService.class, start).create().startCommand(0, 1);
        Looping.idleFor(100);
        assertTrue(player.isPlaying());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Morning", shownTitle(notification));

        shown(notification).findViewById(R.id.iv_next).performClick();
        // "Next" moves the player to index 1, the "Evening" video; both the index and the playing
        // state are awaited, since the switch is asynchronous.
        Looping.until(() -> player.getCurrentIndex() == 1 && player.isPlaying());
        assertEquals("Evening", shownTitle(notification));
        // Lets the second video play for a while, so there is a progress to save when the service
        // exits.
        Looping.idleFor(2000);

        shown(notification).findViewById(R.id.iv_exit).performClick();
        Looping.idleFor(10);
        // The exit button makes the service stop itself; the test then destroys it as the system
        // would, which is when playback must end.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(player.isPlaying());
        assertEquals(12, player.getLastPlayId());
        // The row update may land after destroy, so it is polled: the count must go from the
        // seeded 2 to 3, and the progress must be at least 6.
        Looping.until(() -> {
            try (Cursor row = db.query("SELECT video_play_count, video_last_watch_progress FROM video WHERE video_id = ?", new Object[]{12})) {
                return row.moveToFirst() && row.getInt(0) == 3 && row.getInt(1) >= 6;
            }
        });
    }
}
