/*
 * Tests of InternetArtWorkActivity, opened by the search helper with a title, a song id and the
 * mark flag set. For the library's one song the results grid holds one picture; tapping it
 * finishes the page and turns the song's art URI into a file URI pointing at a non-empty file. A
 * title with no results shows the not_found message and hides the loading bar.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import app.mediasession.PlayerController;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.pro.R;
import model.Song;

import org.junit.After;
import org.junit.Before;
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
 * The online cover search over the image search stand-in: the pictures found for a song, the one
 * chosen becomes its cover; a search that finds nothing says so.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetArtWorkPageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        // The song's title becomes the search term in the first test.
        library.addSong("Quiet River", "Mira Lane", "One", 40);
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Every call passes mark as true; only the title and id vary between the two tests.
     */
    private InternetArtWorkActivity search(String title, long id) {
        return Robolectric.buildActivity(InternetArtWorkActivity.class, new Intent(app.activity, InternetArtWorkActivity.class)
                .putExtra("title", title).putExtra("id", id).putExtra("mark", true)).setup().get();
    }

    @Test
    public void chosenPictureBecomesTheSongsCover() {
        Song song = PlayerController.getSongList().get(0);
        InternetArtWorkActivity page = search(song.getTitle(), song.getId());
        RecyclerView grid = page.findViewById(R.id.net_recycler_view);
        Looping.until(() -> grid.getAdapter().getItemCount() == 1);
        App.layout(page);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The page does not finish on the click itself, so the test polls until it does.
        Looping.until(page::isFinishing);

        Uri cover = MediaUtils.getSongArtUri(song.getId(), song.getAlbumId());
        // A "file" scheme with a non-empty file means the chosen picture was written to local
        // storage and is read back from there.
        assertEquals("file", cover.getScheme());
        assertTrue(new File(cover.getPath()).length() > 0);
    }

    @Test
    public void searchThatFindsNothingSaysSo() {
        // Id 1 is passed, but no cover is checked for it; only the message and the loading bar are
        // asserted.
        InternetArtWorkActivity page = search("Nothing Here", 1);
        TextView message = page.findViewById(R.id.tv_no_net);
        Looping.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.not_found), message.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.pb_loading).getVisibility());
    }
}
