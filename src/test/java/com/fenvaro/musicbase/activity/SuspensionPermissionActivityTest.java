/*
 * Runs the floating-window permission flow end to end under Robolectric. The service's overlay
 * check starts SuspensionPermissionActivity. That screen asks the system overlay settings for a
 * result, and the test answers by setting ShadowSettings' overlay flag before it delivers the
 * result. askAndAnswer holds this shared path. The two tests then check whether PlayerSettings
 * keeps openFloating on and whether a refusal toast shows. Each test builds a one-song library in
 * a temporary folder, and teardown releases the overlay helper before finishing the app.
 */
package com.fenvaro.musicbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import app.musicplayer.support.PlayerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import testing.TestLibrary;

/**
 * The overlay permission screen the player opens for its floating window, granted and refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspensionPermissionActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The application context shared by the settings, the started-activity queue and the toast
     * lookup.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        app = new App(library);
    }

    @After
    public void tearDown() {
        // The overlay helper is released before the app finishes, so none of its state carries
        // into the next test.
        app.service.releaseOverlayHelper();
        app.finish();
    }

    /**
     * The service asks for the floating window; the screen it opens asks the system, which answers.
     */
    private void askAndAnswer(boolean granted) {
        // The floating window must be wanted before the check runs, or the service has nothing to
        // ask permission for.
        PlayerSettings.getInstance().setOpenFloating(context, true);
        // Drains activities queued during setup, so the next one read is the one that
        // checkOverlayPermission starts.
        while (shadowOf(context).getNextStartedActivity() != null) {
        }
        app.service.checkOverlayPermission();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(SuspensionPermissionActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is expected to receive the extra "permissionType" with the value 100; the
        // default of 0 would make a missing extra fail the check.
        assertEquals(100, opened.getIntExtra("permissionType", 0));

        SuspensionPermissionActivity screen = Robolectric.buildActivity(SuspensionPermissionActivity.class, opened)
                .setup().get();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The overlay answer is fixed before the result arrives, because the screen is expected to
        // read it when the result comes in.
        ShadowSettings.setCanDrawOverlays(granted);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
        // In both the granted and the refused case, the screen closes itself once the system
        // answers.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantedKeepsTheFloatingWindowOn() {
        askAndAnswer(true);
        assertTrue(PlayerSettings.getInstance().openFloating);
        // A grant leaves no toast at all.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void refusedIsReportedToTheService() {
        askAndAnswer(false);
        // A refusal turns openFloating off and is shown to the user as the
        // overlay_permission_denied text.
        assertFalse(PlayerSettings.getInstance().openFloating);
        assertEquals(context.getString(kx.music.equalizer.player.pro.R.string.overlay_permission_denied),
                ShadowToast.getTextOfLatestToast());
    }
}
