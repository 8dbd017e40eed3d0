/*
 * A single test gives one song a gallery image as its cover. It copies a PNG into the music folder
 * and registers that file's bytes under the images content URI with id 1, then opens
 * ImageSelectActivity with the song's id as selectId. Clicking the grid's only image finishes the
 * page and makes MediaUtils.getSongArtUri return the images URI for that item's id.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import app.mediasession.PlayerController;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.pro.R;
import model.Song;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * Picking a gallery image for a song makes it the song's cover in the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectPageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @After
    public void tearDown() {
        app.finish();
    }

    @Test
    public void chosenImageBecomesTheSongsCover() throws Exception {
        File folder = temp.newFolder("music");
        TestLibrary library = new TestLibrary(folder);
        library.addSong("Alpha", "Zed", "One", 40);
        File image = new File(folder, "cover.png");
        // An app drawable is copied in so the folder holds one real image; the source path is
        // relative to the directory the tests run from.
        Files.copy(new File("src/main/res/drawable/lock_screen_bg.png").toPath(), image.toPath());
        app = new App(library);
        // Robolectric's content resolver reads no provider's files; it is handed the image's bytes.
        shadowOf(app.activity.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new FileInputStream(image));
        // The player's list holds only Alpha, the library's one song.
        Song song = PlayerController.getSongList().get(0);

        ImageSelectActivity page = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent(app.activity, ImageSelectActivity.class).putExtra("selectId", song.getId())).setup().get();
        GridView grid = page.findViewById(R.id.gv_image_show);
        Looping.until(() -> grid.getAdapter().getCount() == 1);
        // No view is passed; the click handler gets the position and the adapter's item id.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        Looping.idleFor(100);

        assertTrue(page.isFinishing());
        // The expected URI is built from the grid's item id, so the cover is checked against what
        // was tapped.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, grid.getAdapter().getItemId(0)),
                MediaUtils.getSongArtUri(song.getId(), song.getAlbumId()));
    }
}
