/*
 * Walks the app's entry screens. The start screen asks for storage access and, if refused, hands
 * over to a permission screen. Both permission screens ask for audio access and open the main
 * screen once it is granted. The guide pages through to the main screen and clears the first-run
 * flag. Granted permissions live on the shared application shadow, so each step sets or resets
 * them before the next screen is built.
 */
package com.fenvaro.musicplayer8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import app.musicplayer.support.SharedPrefs;
import fenvaro.music.player.guide.GuideActivity;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Looping;

/**
 * The start screen, the two storage permission screens and the first-run guide.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static String nextStarted(Activity activity) {
        // Consumes one started intent; fails if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startGoesThroughThePermissionScreenToTheMainScreen() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // A refusal finishes the start screen and opens the permission screen of this package.
        start.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(start.isFinishing());
        assertEquals(PermissionActivity.class.getName(), nextStarted(start));

        // The two screens, from two packages, go through the same steps.
        for (Class<? extends Activity> screen : new Class[]{PermissionActivity.class,
                com.fenvaro.musicplayer8.ui.activity.PermissionActivity.class}) {
            Activity permission = Robolectric.buildActivity(screen).setup().get();
            permission.findViewById(R.id.btn_allow_permission).performClick();
            String[] storage = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.READ_MEDIA_AUDIO, storage[0]);
            // A refusal keeps the screen open for another try.
            permission.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_DENIED});
            assertFalse(permission.isFinishing());
            // The permission is granted on the application before the granted result arrives, so
            // the two agree.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            permission.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(permission.isFinishing());
            assertEquals(MainActivity.class.getName(), nextStarted(permission));
            // Revoked again so the next screen in the loop starts without it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        }

        // With the songs readable, the start screen goes straight to the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(start));
    }

    @Test
    public void guidePagesEndInTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TextView title = guide.findViewById(R.id.guide_title);
        TextView next = guide.findViewById(R.id.guide_next);
        // Lets the first page settle before its title is read.
        Looping.idleFor(100);
        assertEquals(guide.getString(R.string.guide_mode1), title.getText().toString());
        // Three clicks move from page 1 to page 4, each followed by time for the page change to
        // finish.
        for (int page = 2; page <= 4; page++) {
            next.performClick();
            Looping.idleFor(500);
        }
        assertEquals(guide.getString(R.string.guide_mode4), title.getText().toString());
        // On the last page the next button carries the later label, and clicking it leaves the
        // guide.
        assertEquals(guide.getString(R.string.guide_later), next.getText().toString());
        next.performClick();
        Looping.idleFor(100);
        assertEquals(MainActivity.class.getName(), nextStarted(guide));
        assertTrue(guide.isFinishing());
        // Leaving also stores the first-run flag user_first as false.
        assertEquals(false, SharedPrefs.get(guide, "user_first", true));
    }
}
