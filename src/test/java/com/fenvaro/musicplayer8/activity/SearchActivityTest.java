/*
 * Drives the search screen over a temporary library of three songs, two of them on the album
 * Royal. A name search lists the matching songs, playlists and albums. A tapped playlist or album
 * row opens another search screen with its songs, and a tapped song plays alone. Each new screen
 * is built from the intent the previous screen started, through openStarted, so a screen must be
 * started before that call and each intent can be read only once.
 */
package com.fenvaro.musicplayer8.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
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
 * The search screen over a library of three songs and one playlist: matches by name, the songs of
 * a playlist and of an album, playing a song, and a name that matches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "Royal", 40);
        library.addSong("Bravo", "Amy", "Royal", 50);
        library.addSong("Delta", "Kim", "Blue", 45);
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Opens the screen the last started intent names and waits until its load has filled the list or
     * shown the empty view.
     */
    private SearchActivity openStarted() {
        // Takes the intent off the shadow's queue, so each call consumes one start; with no start
        // pending the component lookup fails.
        Intent intent = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The load runs after setup, so the list is read only once it has rows or the empty view
        // is showing.
        Looping.until(() -> list(search).getAdapter().getItemCount() > 0
                || search.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        App.layout(search);
        return search;
    }

    private static RecyclerView list(SearchActivity search) {
        return search.findViewById(R.id.rv_playlist);
    }

    @Test
    public void findsSongsPlaylistsAndAlbumsAndOpensThem() {
        // Adds Delta to the playlist found by this name, so opening the playlist later must list
        // only Delta.
        long playlist = MediaStoreHelper.getPlaylistIdByName(app.activity, "Alpine mix");
        Song delta = null;
        for (Object song : app.service.getAllSongs()) {
            if (((Song) song).getTitle().equals("Delta")) {
                delta = (Song) song;
            }
        }
        MediaStoreHelper.addToPlaylist(app.activity, new long[]{delta.getId()}, playlist);

        SearchActivity.openWithName(app.activity, "al");
        SearchActivity search = openStarted();
        // "al" is found inside "Alpha", "Alpine mix" and "Royal" whatever the case, and in no
        // other title, artist or album, so three rows come back.
        assertEquals(Arrays.asList("Alpha", "Alpine mix", "Royal"), App.rows(list(search), R.id.line1));

        // Row 1 is the playlist; its screen is read at once, before the first list is clicked
        // again.
        App.clickRow(list(search), 1);
        assertEquals(Arrays.asList("Delta"), App.rows(list(openStarted()), R.id.line1));
        App.clickRow(list(search), 2);
        SearchActivity album = openStarted();
        assertEquals(Arrays.asList("Alpha", "Bravo"), App.rows(list(album), R.id.line1));

        // Row 1 of the album is Bravo; playing it from here queues just that song, as the size
        // check shows.
        App.clickRow(list(album), 1);
        Looping.until(() -> PlayerController.isPlaying() && "Bravo".equals(PlayerController.getCurrentSong().getTitle()));
        assertEquals(1, PlayerController.getSongList().size());
        // A second tap on the playing song pauses it.
        App.clickRow(list(album), 1);
        Looping.until(() -> !PlayerController.isPlaying());
    }

    @Test
    public void aNameThatMatchesNothingShowsTheEmptyView() {
        // Nothing matches, so the screen hides the list and shows the empty view instead.
        SearchActivity.openWithName(app.activity, "zzz");
        SearchActivity search = openStarted();
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, list(search).getVisibility());
    }
}
