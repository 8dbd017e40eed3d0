/*
 * One Robolectric test walks a video cast from start to end. CastLauncher opens the device search
 * while no device is set, and the search's result opens the controller screen. The controller's
 * play, seek, volume and stop act on the first device that MediaRenderer.search returns, which the
 * test reads back. A second cast then goes straight to the controller, and an empty path only
 * shows a toast.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.ui.cast.ui.activity.controller.MediaControllerActivity;
import com.fenvaro.ui.cast.ui.activity.search.SearchDeviceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import control.MediaRenderer;
import kx.music.equalizer.player.pro.R;
import renderer.RendererManager;
import result.ActivityResultHelper;
import state.TransportState;

/** Casting a video: CastLauncher, the device search, and the controller against the renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Read back after each action to check what the controller sent to it.
     */
    private final MediaRenderer device = MediaRenderer.search().get(0);

    @Test
    public void castAVideoPicksTheDeviceAndTheControllerDrivesIt() throws IOException {
        File video = temp.newFile("clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Gives the file a 60,000 ms duration, from which the controller's seek bar gets its
        // maximum of 60.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // No device is set, so the first cast must go through the search.
        RendererManager.instance.setDevice(null);
        ActivityController<AppCompatActivity> hostController = Robolectric.buildActivity(AppCompatActivity.class).create();
        // The helper is taken while the host is only created; start and resume come after it.
        ActivityResultHelper helper = ActivityResultHelper.from(hostController.get());
        AppCompatActivity host = hostController.start().resume().get();

        // No device yet: the search opens, keeping the media.
        CastLauncher.instance.startVideoCast(host, helper, video.getPath(), null);
        ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SearchDeviceActivity.class.getName(), search.intent.getComponent().getClassName());
        // The default passed is true, so the assertion holds only if the extra is present and
        // false.
        assertFalse(search.intent.getBooleanExtra("clear_media_data", true));
        // Clearing the record leaves the controller intent as the next started activity checked
        // below.
        shadowOf(host).clearNextStartedActivities();
        SearchDeviceActivity picker = Robolectric.buildActivity(SearchDeviceActivity.class, search.intent).setup().get();
        // The device list is the first child of the search screen's content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(list).performItemClick(0));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picked device's result opens the controller.
        shadowOf(host).receiveResult(search.intent, Activity.RESULT_OK, null);
        assertEquals(host.getString(R.string.cast_device_connected), ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaControllerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MediaControllerActivity> screenController = Robolectric.buildActivity(MediaControllerActivity.class, open).setup();
        MediaControllerActivity screen = screenController.get();
        TextView state = screen.findViewById(R.id.cast_state);
        assertEquals("clip.mp4", ((TextView) screen.findViewById(R.id.cast_title)).getText().toString());
        assertEquals(device.getName(), ((TextView) screen.findViewById(R.id.cast_device)).getText().toString());
        // The file is sent to the device as a file uri.
        assertEquals(Uri.fromFile(video).toString(), device.getUri());
        assertEquals(TransportState.PLAYING, device.getState());
        assertEquals("PLAYING", state.getText().toString());

        screen.findViewById(R.id.cast_play_pause).performClick();
        assertEquals(TransportState.PAUSED, device.getState());
        assertEquals("PAUSED", state.getText().toString());
        screen.findViewById(R.id.cast_play_pause).performClick();
        assertEquals("PLAYING", state.getText().toString());

        SeekBar seek = screen.findViewById(R.id.cast_seek);
        // 60 for 60,000 ms: the bar counts seconds, so progress 30 is sent as 30,000 ms.
        assertEquals(60, seek.getMax());
        seek.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // send the seek.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(30000L, device.getPosition());

        // The volume keys step the device's volume.
        int volume = device.getVolume();
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Each key press moves the volume by one step and is consumed, so dispatchKeyEvent returns
        // true.
        assertEquals(volume + 1, device.getVolume());
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, device.getVolume());

        screen.findViewById(R.id.cast_stop).performClick();
        assertTrue(screen.isFinishing());
        // The screen is taken through to destroy before the device is checked for stopped and
        // cleared.
        screenController.pause().stop().destroy();
        assertEquals(TransportState.STOPPED, device.getState());
        assertNull(device.getUri());

        // With the device picked, the next cast opens the controller at once; a file that is gone
        // shows the renderer's refusal there.
        File gone = new File(temp.getRoot(), "gone.mp4");
        // gone.mp4 is never written, so the path names no file.
        CastLauncher.instance.startVideoCast(host, helper, gone.getPath(), null);
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaControllerActivity.class.getName(), again.getComponent().getClassName());
        MediaControllerActivity refused = Robolectric.buildActivity(MediaControllerActivity.class, again).setup().get();
        assertEquals("cast_set_uri_error", ((TextView) refused.findViewById(R.id.cast_state)).getText().toString());
        // The refused file leaves the device with no uri.
        assertNull(device.getUri());

        // An empty path only tells so.
        CastLauncher.instance.startVideoCast(host, helper, "", null);
        assertEquals("Cast: The selected media file path is empty!", ShadowToast.getTextOfLatestToast());
        // No screen is started for the empty path.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
