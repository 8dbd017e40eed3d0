/*
 * Tests ArtworkFetcher.loadArtwork against two local stubs, the lyric site and an image search,
 * whose addresses reach the code through the "lyric.server" and "image.search.url" properties. The
 * load helper starts a lookup, then alternates idling the main looper and sleeping until the
 * success callback sets a URL or about ten seconds pass. Each test checks which stub supplied the
 * cover from the returned URL and the source code passed with it.
 */
package app.music.artwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvaro.music.base.netease.lyric.script.LyricSiteStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import model.Song;

/** The online cover lookup the player service falls back to: lyric site first, then image search. */
@RunWith(RobolectricTestRunner.class)
public class ArtworkFetcherTest {
    private Application context;
    private LyricSiteStub site;
    private ImageSearchStub images;
    /**
     * Set by onSuccess and reset to null before each load, so a value left over from an earlier
     * load can't end the wait early.
     */
    private String url;
    /**
     * The source code reported with the URL; the tests expect 0 for the lyric site and 1 for the
     * image search.
     */
    private int code;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        site = LyricSiteStub.start();
        images = ImageSearchStub.start();
        System.setProperty("lyric.server", site.url());
        System.setProperty("image.search.url", images.url());
    }

    @After
    public void tearDown() {
        site.stop();
        images.stop();
        System.clearProperty("lyric.server");
        System.clearProperty("image.search.url");
    }

    private void load(Song song) throws InterruptedException {
        url = null;
        ArtworkFetcher.loadArtwork(context, song, new ArtworkFetcher.LoadCallback() {
            @Override
            public void onSuccess(String found, int source) {
                url = found;
                code = source;
            }

            @Override
            public void onFailure() {
            }
        });
        // Up to 1000 rounds of 10 ms, roughly ten seconds. Each round idles the main looper so
        // callbacks posted there get to run.
        for (int i = 0; i < 1000 && url == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadArtworkTakesTheLyricSitesAlbumCoverAtSize700() throws Exception {
        load(new Song(1L, "Paper Lanterns", "The Harbor Lights", "Low Tide", 0L, 201000L, "/music/a.mp3", 0L));

        // The expected URL is built from the stub's own address, so the test doesn't depend on
        // which port the stub picked.
        assertEquals(site.url() + "star/albumcover/700/1001.jpg", url);
        assertEquals(0, code);
    }

    @Test
    public void loadArtworkFallsBackToTheImageSearch() throws Exception {
        load(new Song(2L, "Quiet River", "Mira Lane", "", 0L, 180000L, "/music/b.mp3", 0L));

        // The expected URL is derived from the stub's search URL by swapping the search path for
        // the image path, so it follows the stub's address too.
        assertEquals(images.url().replace("images/search", "images/quiet-river.jpg"), url);
        assertEquals(1, code);
    }
}
