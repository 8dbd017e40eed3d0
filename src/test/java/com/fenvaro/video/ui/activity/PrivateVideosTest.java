package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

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
import org.robolectric.shadows.ShadowPopupMenu;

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
 * decrypted only with the right PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        VideoLibrary.closeDatabase();
    }

    private static void enterPin(PrivateVideosActivity activity, String pin) {
        Fragment pinCode = activity.getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG);
        ((EditText) pinCode.requireView().findViewById(R.id.pin_input)).setText(pin);
        pinCode.requireView().findViewById(R.id.pin_ok).performClick();
        Looping.idleFor(100);
    }

    @Test
    public void aVideoMovesIntoThePrivateListAndBackOnlyWithThePin() throws Exception {
        VideoLibrary library = new VideoLibrary(temp.newFolder("videos"));
        File beach = library.add("Movies", "Beach", 3000, 1000);
        byte[] original = Files.readAllBytes(beach.toPath());
        library.add("Movies", "Alps", 100, 2000);
        VideoLibrary.grantStorage();
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals(Arrays.asList("Alps", "Beach"), VideoLibrary.titles(videos, 2));

        // "Make private" opens the private list with the video; the first PIN entered is set.
        RecyclerView list = videos.findViewById(R.id.video_list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_item_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.video_menu_private));
        Intent intent = shadowOf(videos).getNextStartedActivity();
        ActivityController<PrivateVideosActivity> firstController = Robolectric.buildActivity(PrivateVideosActivity.class, intent).setup();
        PrivateVideosActivity first = firstController.get();
        enterPin(first, "1234");
        assertEquals(Collections.singletonList("Beach"), VideoLibrary.titles(first, 1));
        assertFalse(beach.exists());
        File encrypted = new File(new File(first.getFilesDir(), "private").getPath()).listFiles()[0];
        assertFalse(Arrays.equals(original, Arrays.copyOfRange(Files.readAllBytes(encrypted.toPath()), 28, 28 + original.length)));
        assertEquals(Collections.singletonList("Alps"), VideoLibrary.titles(videos, 1));
        firstController.pause().stop().destroy();

        // Opened again: a wrong PIN is refused and the list stays locked.
        PrivateVideosActivity second = Robolectric.buildActivity(PrivateVideosActivity.class).setup().get();
        enterPin(second, "9999");
        Fragment pinCode = second.getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG);
        assertNotNull(pinCode);
        assertEquals(View.VISIBLE, pinCode.requireView().findViewById(R.id.pin_error).getVisibility());
        assertNull(PinCodeFragment.getUnlockedPin());

        // The right PIN opens it; a tap decrypts the video back into the library.
        enterPin(second, "1234");
        assertNull(second.getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG));
        App.clickRow(second.findViewById(R.id.video_list), 0);
        Looping.until(() -> beach.exists() && !encrypted.exists());
        assertArrayEquals(original, Files.readAllBytes(beach.toPath()));
        assertEquals(0, VideoLibrary.titles(second, 0).size());
        assertTrue(VideoLibrary.titles(videos, 2).contains("Beach"));
    }

    @Test
    public void decryptingWithAWrongPinFailsAndKeepsTheEncryptedFile() throws Exception {
        File video = temp.newFile("clip.mp4");
        Files.write(video.toPath(), "frames".getBytes());
        File encrypted = new File(temp.getRoot(), "clip.enc");
        storage.MediaFileManager.encrypt(video, encrypted, "1234");
        try {
            storage.MediaFileManager.decrypt(encrypted, video, "4321");
            throw new AssertionError("decrypted with a wrong PIN");
        } catch (java.io.IOException expected) {
            // The cipher's tag check refuses it.
        }
        assertFalse(video.exists());
        assertFalse(new File(video.getPath() + ".part").exists());
        assertTrue(encrypted.exists());
        storage.MediaFileManager.decrypt(encrypted, video, "1234");
        assertEquals("frames", new String(Files.readAllBytes(video.toPath())));
    }
}
