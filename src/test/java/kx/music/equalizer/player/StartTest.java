/*
 * Checks startup. With the three permissions granted, SplashActivity finishes and starts
 * MainActivity, which sets MainActivity.instance and starts MusicService. With one refused, the
 * splash finishes, starts nothing further and shows the permission_denied toast. Both tests read
 * what each activity started through its shadow instead of running the started screens.
 */
package kx.music.equalizer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvaro.musicplayer8.service.MusicService;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kx.music.equalizer.player.pro.R;

/**
 * The start: the launcher asks for its permissions and opens the main screen, which starts the
 * player service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder temp = new org.junit.rules.TemporaryFolder();
    /**
     * The order matters: the second test's results array is matched to these by position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Test
    public void splashWithPermissionsOpensMainActivityWhichStartsTheService() throws java.io.IOException {
        // A library is installed before the screens start so the main screen finds its music
        // folder.
        new testing.TestLibrary(temp.newFolder("music")).install();
        // The application object and its static context are in place before any activity is built.
        assertNotNull(MyApplication.getInstance());
        assertEquals(RuntimeEnvironment.getApplication(), AbstractApplication.getContext());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself during setup once it has started the main screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(main, MainActivity.instance);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        // The app came to the front with no app-open ad loaded: no ad screen opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionClosesTheLauncherWithoutTheMainScreen() {
        // No permissions are granted here, so the splash requests all three on start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PERMISSIONS.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Taking the request off the queue lets the later check see only activities started after
        // the result.
        shadowOf(splash).getNextStartedActivity(); // the system's permission request

        // Refusing only the second permission, READ_EXTERNAL_STORAGE, is enough to close the
        // launcher.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Runs the work posted by the result handler before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }
}
