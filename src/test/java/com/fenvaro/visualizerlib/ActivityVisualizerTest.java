/*
 * Opens ActivityVisualizer through ActivityRouter.open from a plain activity, then checks which
 * view fills visualizer_container. An OpenGLVisualizerJni appears for the OpenGL modes and a
 * VisualizerView for the view styles. When the activity is destroyed, the chosen mode index is
 * written to default shared preferences under "visualizer_lib_eq_visualizer_index". Without
 * RECORD_AUDIO the container stays empty, a tap opens a dialog leading to the app's details
 * settings, and the visualizer appears once the permission is granted and the settings screen
 * returns.
 */
package com.fenvaro.visualizerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import com.fenvaro.visualizerlib.eq.VisualizerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kx.music.equalizer.player.pro.R;
import router.ActivityRouter;
import testing.Looping;

/**
 * The full-screen visualizer as the player screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityVisualizerTest {

    /**
     * Asserts that the router targets ActivityVisualizer, then builds that activity from the same
     * intent so its extras arrive as sent.
     */
    private ActivityController<ActivityVisualizer> open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.open(caller, 0, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ActivityVisualizer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityVisualizer.class, intent).setup();
    }

    /**
     * After the click, 200 ms of main-looper time lets the posted mode switch and view swap run
     * before the caller inspects the container.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Looping.idleFor(200);
    }

    /**
     * Fails unless the container has exactly one child, so a switch that left the old view beside
     * the new one is caught; returns the child's class.
     */
    private static Class<?> shown(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.visualizer_container);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0).getClass();
    }

    /** Previous and next cycle through the OpenGL visualizers and the four view styles; the mode is kept. */
    @Test
    public void previousAndNextCycleTheModesAndTheModeIsKept() {
        // Granting before opening lets the activity show a visualizer at once instead of asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ActivityVisualizer> controller = open();
        Activity activity = controller.get();
        assertEquals(OpenGLVisualizerJni.class, shown(activity));

        click(activity, R.id.visualizer_previous); // 0 -> 11, the last view style
        assertEquals(VisualizerView.class, shown(activity));
        click(activity, R.id.visualizer_next); // 11 -> 0
        assertEquals(OpenGLVisualizerJni.class, shown(activity));
        click(activity, R.id.visualizer_next); // 0 -> 1
        assertEquals(OpenGLVisualizerJni.class, shown(activity));

        // Destroying the activity stores the index. After one step back and two forward (0, 11, 0,
        // 1) the stored value is 1.
        controller.pause().stop().destroy();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("visualizer_lib_eq_visualizer_index", 0));
    }

    /** Refused, a tap shows the permission dialog, which leads to the app settings; granted there, the visualizer shows. */
    @Test
    public void refusedPermissionShowsTheDialog() {
        // With no permission granted, opening the activity requests RECORD_AUDIO.
        ActivityVisualizer activity = open().get();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Taking the prompt off the started-for-result queue lets the later read return the
        // settings intent.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission prompt
        // Delivers a denial for the request as the system would after the user refuses.
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A tap on the touch area while refused shows the permission dialog, and the container is
        // still empty.
        click(activity, R.id.visualizer_touch_area);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.visualizer_container)).getChildCount());

        // The positive button starts the application details settings for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.idleFor(20);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The permission is granted before the settings result comes back. A cancelled result is
        // then enough, because the activity shows the OpenGL visualizer once the permission is
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Looping.idleFor(200);
        assertEquals(OpenGLVisualizerJni.class, shown(activity));
    }
}
