/*
 * Plays a one-video playlist through CenterProvider's controller and opens VideoPlayActivity from
 * the intent that call starts. It then taps the floating button with overlay drawing allowed. The
 * activity finishes while the PlayerUtils instance keeps playing in floating mode. The test finds
 * the FloatingWindow among the views held by Robolectric's window manager, drags it and closes it.
 * The player comes from getInstance and outlives the activity, so it is released after each test.
 */
package com.fenvaro.coplayer.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenvaro.coplayer.player.view.VideoView;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import kx.music.equalizer.player.pro.R;
import testing.Looping;
import testing.Videos;
import videocenter.CenterProvider;
import videooptions.PlaylistOptions;

/**
 * The player's floating window: the video goes on in a window over other apps that the finger
 * drags, and its close button ends the video.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void releasePlayer() {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes events from a shared pool, so each event is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void videoGoesOnInADraggableWindowUntilClosed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CenterProvider.get().getController().play(host, new PlaylistOptions.Builder()
                .setSongs(Arrays.asList(Videos.video(temp.getRoot(), 5, "Trip", 20000))).build());
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        PlayerUtils player = PlayerUtils.getInstance(screen.get());
        Looping.until(player::isPlaying);

        // Overlay permission is granted before the tap, because the window is added over other
        // apps.
        ShadowSettings.setCanDrawOverlays(true);
        screen.get().findViewById(R.id.video_play_floating).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // After the activity is destroyed, idling lets the hand-off to the window finish before
        // the test checks that playback went on.
        Looping.idleFor(100);
        assertTrue(player.isPlaying());
        assertTrue(player.isFloatingPlaying());

        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = (ShadowWindowManagerImpl) shadowOf(windowManager);
        // The window is picked by its type because the window manager can hold other views too.
        FloatingWindow window = (FloatingWindow) shadow.getViews().stream()
                .filter(v -> v instanceof FloatingWindow).findFirst().get();
        assertTrue(window.isAttached());
        assertTrue(window.getChildAt(0) instanceof VideoView);
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        // The finger moves from (10, 10) to (60, 90), so the window's layout position must shift
        // by 50 across and 80 down.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 60, 90);
        touch(window, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(x + 50, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        assertEquals(y + 80, ((WindowManager.LayoutParams) window.getLayoutParams()).y);

        Looping.idleFor(2000);
        window.findViewById(R.id.video_floating_close).performClick();
        assertFalse(window.isAttached());
        assertFalse(shadow.getViews().contains(window));
        assertFalse(player.isPlaying());
        assertFalse(player.isFloatingPlaying());
        // 5 is the id the video was made with, so the player still holds what it last played after
        // the close.
        assertEquals(5, player.getLastPlayId());
    }
}
