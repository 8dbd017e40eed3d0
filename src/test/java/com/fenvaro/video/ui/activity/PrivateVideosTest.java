/*
 * Covers private videos end to end through the library screen, the PIN screen and the private
 * list. The first test sets a PIN while making a video private and checks that the file leaves the
 * library and is stored encrypted. It then checks that a wrong PIN keeps the list locked, and that
 * the right PIN opens it and decrypts the file back byte for byte. Activities launched by the app
 * are only recorded by Robolectric, so each one is built from its recorded intent and results are
 * handed back by hand. The other tests check that the PIN screen survives recreation, and that
 * MediaFileManager refuses a wrong PIN without leaving partial output.
 */
package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import kx.music.equalizer.player.pro.R;
import lib.video.core.ui.fragment.PinCodeFragment;
import testing.App;
import testing.Looping;
import testing.VideoLibrary;

/**
 * Private videos: a PIN is set, a video moves into the private list encrypted, and comes back
 * decrypted; the list opens only with the right PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // Closes the library's database after each test, so the next test opens its own.
        VideoLibrary.closeDatabase();
    }

    private static void enterPin(PrivateVideosActivity activity, String pin) {
        // Expects the PIN fragment to be showing; if it is not, pinCode is null and the call on it
        // throws a NullPointerException. After OK, 100 ms of posted work runs so the check's
        // outcome is visible.
        Fragment pinCode = activity.getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG);
        ((EditText) pinCode.requireView().findViewById(R.id.pin_input)).setText(pin);
        pinCode.requireView().findViewById(R.id.pin_ok).performClick();
        Looping.idleFor(100);
    }

    @Test
    public void aVideoMovesIntoThePrivateListAndBackOnlyWithThePin() throws Exception {
        VideoLibrary library = new VideoLibrary(temp.newFolder("videos"));
        File beach = library.add("Movies", "Beach", 3000, 1000);
        // The plain bytes are kept to check both that the stored copy is not plain and that
        // decryption gives them back exactly.
        byte[] original = Files.readAllBytes(beach.toPath());
        library.add("Movies", "Alps", 100, 2000);
        VideoLibrary.grantStorage();
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals(Arrays.asList("Alps", "Beach"), VideoLibrary.titles(videos, 2));

        // "Make private" with no PIN yet: after the notice, the PIN screen sets one and hands the
        // video back, which is then encrypted.
        VideoLibrary.choose(videos, 1, R.string.video_menu_private);
        // The notice appears before any PIN is set; confirming it is what leads on to the PIN
        // screen.
        Looping.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleFor(100);
        // The library asks for the PIN screen for a result; Robolectric only records that request,
        // so PrivateVideosActivity is built from the recorded intent.
        Looping.until(() -> shadowOf(videos).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(videos).getNextStartedActivityForResult();
        ActivityController<PrivateVideosActivity> pinController = Robolectric.buildActivity(PrivateVideosActivity.class, request.intent).setup();
        enterPin(pinController.get(), "1234");
        assertTrue(pinController.get().isFinishing());
        // Hands the PIN screen's result code and data back to the library, as the system would;
        // the encryption of the chosen video follows from that result.
        shadowOf(videos).receiveResult(request.intent, shadowOf(pinController.get()).getResultCode(), shadowOf(pinController.get()).getResultIntent());
        assertEquals(Collections.singletonList("Alps"), VideoLibrary.titles(videos, 1));
        assertFalse(beach.exists());
        // Takes the single file in files/private as the encrypted copy; this relies on it being
        // the only file there.
        File encrypted = new File(videos.getFilesDir(), "private").listFiles()[0];
        // The bytes from offset 28 on, over the original's length, must differ from the original,
        // so the content is not stored in the clear at that position.
        assertFalse(Arrays.equals(original, Arrays.copyOfRange(Files.readAllBytes(encrypted.toPath()), 28, 28 + original.length)));
        pinController.pause().stop().destroy();

        // The private videos from the menu: a wrong PIN is refused and the list stays locked.
        shadowOf(videos).clickMenuItem(R.id.action_private);
        Looping.until(() -> shadowOf(videos).peekNextStartedActivity() != null);
        PrivateVideosActivity second = Robolectric.buildActivity(PrivateVideosActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        enterPin(second, "9999");
        Fragment pinCode = second.getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG);
        assertNotNull(pinCode);
        // After the wrong PIN the fragment stays attached and shows its error, so the list behind
        // it stays hidden.
        assertEquals(View.VISIBLE, pinCode.requireView().findViewById(R.id.pin_error).getVisibility());

        // The right PIN opens it; its menu decrypts the video back into the library.
        enterPin(second, "1234");
        // The right PIN removes the PIN fragment, which uncovers the list holding the one private
        // video.
        assertNull(second.getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG));
        assertEquals(Collections.singletonList("Beach"), VideoLibrary.titles(second, 1));
        VideoLibrary.choose(second, 0, R.string.video_decrypt);
        // Decryption finishes later, so the poll waits until the plain file is back and the
        // encrypted one is gone.
        Looping.until(() -> beach.exists() && !encrypted.exists());
        assertArrayEquals(original, Files.readAllBytes(beach.toPath()));
        assertEquals(0, VideoLibrary.titles(second, 0).size());
        // The video shows again in the library, in the same order as before it went private.
        assertEquals(Arrays.asList("Alps", "Beach"), VideoLibrary.titles(videos, 2));
    }

    @Test
    public void turningTheDeviceKeepsThePinScreenOverTheList() throws Exception {
        new VideoLibrary(temp.newFolder("videos")).add("Movies", "Beach", 100, 1000);
        VideoLibrary.grantStorage();
        ActivityController<PrivateVideosActivity> controller = Robolectric.buildActivity(PrivateVideosActivity.class).setup();
        // Recreation stands in for turning the device; the PIN fragment must be restored with the
        // activity, or the list would show unlocked.
        controller.recreate();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG));
    }

    @Test
    public void decryptingWithAWrongPinFailsAndKeepsTheEncryptedFile() throws Exception {
        File video = temp.newFile("clip.mp4");
        Files.write(video.toPath(), "frames".getBytes());
        File encrypted = new File(temp.getRoot(), "clip.enc");
        // Calls MediaFileManager directly, with no activity, to check the encrypt/decrypt pair and
        // its failure handling.
        storage.MediaFileManager.encrypt(video, encrypted, "1234");
        try {
            storage.MediaFileManager.decrypt(encrypted, video, "4321");
            throw new AssertionError("decrypted with a wrong PIN");
        } catch (java.io.IOException expected) {
            // The cipher's tag check refuses it.
        }
        // A failed decrypt must leave neither the target file nor a ".part" file beside it, and
        // must keep the encrypted input, so the right PIN still works afterwards.
        assertFalse(video.exists());
        assertFalse(new File(video.getPath() + ".part").exists());
        assertTrue(encrypted.exists());
        storage.MediaFileManager.decrypt(encrypted, video, "1234");
        assertEquals("frames", new String(Files.readAllBytes(video.toPath())));
    }
}
