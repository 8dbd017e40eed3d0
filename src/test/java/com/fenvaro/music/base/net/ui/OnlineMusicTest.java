/*
 * Exercises the online music home and its detail screens inside a whole test app. Each test starts
 * the music API, builds a library with one local song and opens the main activity through App. The
 * home is opened with menu item 3 and loads its sections into net_list, where each section row
 * holds its own list in section_list. Details open NetMusicDetailActivity, whose song list puts a
 * sort row at position 0 before the songs. Playback is checked through app.service and
 * PlayerController. tearDown finishes the app and clears PlayStateHolder so the next test starts
 * with nothing playing.
 */
package com.fenvaro.music.base.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mediasession.PlayerController;
import app.musicplayer.support.SharedPrefs;
import kx.music.equalizer.player.pro.R;
import playback.PlayStateHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import testing.Looping;
import testing.MusicApi;
import testing.TestLibrary;

/**
 * The online music as the main screen's menu opens it, against the music API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws IOException {
        MusicApi.start();
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Local Song", "Someone", "One", 30);
        app = new App(library);
        // The explore cache file is removed so the home fetches its sections from the server
        // instead of reading an earlier test's copy; the first test checks that the file is
        // written again.
        new File(app.activity.getFilesDir(), "net_music_explore_cache_v2.json").delete();
        // Makes these five ids playable through the app; the play tests rely on s-1001 and s-1002
        // among them.
        MusicApi.playable(app.activity, "s-1001", "s-1002", "s-1003", "s-1004", "s-1005");
    }

    @After
    public void tearDown() {
        app.finish();
        PlayStateHolder.update(null, false);
    }

    private NetMusicFragment openHome() {
        shadowOf(app.activity).clickMenuItem(3);
        // settle lets the fragment transaction and layout finish before the fragment is read from
        // main_content.
        app.settle();
        return (NetMusicFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private void showSections(NetMusicFragment home) {
        // Waits for the first section to arrive, then settles so the rows are laid out and their
        // view holders exist.
        Looping.until(() -> sections(home).getAdapter().getItemCount() > 0);
        app.settle();
    }

    private static RecyclerView sections(NetMusicFragment home) {
        return home.requireView().findViewById(R.id.net_list);
    }

    /** The inner list of a home row. */
    private static RecyclerView row(NetMusicFragment home, int section) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so rows
        // far down must be scrolled to first.
        return sections(home).findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.section_list);
    }

    private static String title(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.section_title)).getText().toString();
    }

    /** The titles of a detail's songs, below its sort row. */
    private static List<String> titles(RecyclerView songs) {
        App.layout(songs.getRootView());
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the sort row; a list holding the sort row and three songs gives
        // three titles.
        for (int i = 1; i < songs.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) songs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void homeShowsTheServersSectionsAndCachesThem() {
        NetMusicFragment home = openHome();
        showSections(home);
        assertEquals("Recommended", title(sections(home).findViewHolderForAdapterPosition(0)));
        assertEquals(4, row(home, 0).getAdapter().getItemCount());
        assertTrue(new File(app.activity.getFilesDir(), "net_music_explore_cache_v2.json").isFile());
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndRetryLoads() throws IOException {
        List<NetMusicFragment> home = new ArrayList<>();
        // The fragment is passed out through a list because a lambda can only use effectively
        // final locals. Once down returns the server answers again, so retry can load.
        MusicApi.down(() -> {
            home.add(openHome());
            Looping.until(() -> home.get(0).requireView().findViewById(R.id.net_error).getVisibility() == View.VISIBLE);
        });
        home.get(0).requireView().findViewById(R.id.net_retry).performClick();
        showSections(home.get(0));
        assertEquals(View.GONE, home.get(0).requireView().findViewById(R.id.net_error).getVisibility());
    }

    @Test
    public void aSongOfTheHomePlaysThroughTheServiceAndIsMarked() {
        NetMusicFragment home = openHome();
        showSections(home);
        // Position 1 of the Recommended row is song s-1002, the second of the row's four items.
        row(home, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        Looping.until(() -> app.service.isPlaying());
        app.settle();

        assertEquals("s-1002", PlayerController.getCurrentSong().getSongId());
        // The current song's path is a web address, so the song is streamed rather than read from
        // the library.
        assertTrue(PlayerController.getCurrentSong().getPath().startsWith("http"));
        View playing = row(home, 0).findViewHolderForAdapterPosition(1).itemView;
        // Only the playing item shows the effect view; the first item's stays hidden.
        assertEquals(View.VISIBLE, playing.findViewById(R.id.effect_view).getVisibility());
        assertEquals(View.GONE, row(home, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.effect_view).getVisibility());
    }

    @Test
    public void aSectionsDetailListsItsSongsSortsThemAndPlaysAll() {
        NetMusicFragment home = openHome();
        showSections(home);
        // The third row holds the genres; a card opens its detail.
        row(home, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(NetMusicDetailActivity.class.getName(), intent.getComponent().getClassName());
        NetMusicDetailActivity detail = Robolectric.buildActivity(NetMusicDetailActivity.class, intent).setup().get();
        RecyclerView songs = detail.findViewById(R.id.detail_songs);
        // More than one item means at least one song has arrived after the sort row.
        Looping.until(() -> songs.getAdapter().getItemCount() > 1);
        App.layout(detail);
        // The sort row, then the section's songs.
        assertEquals(Arrays.asList("Paper Lanterns", "Quiet Orchard", "Morning Tide"), titles(songs));

        // Most played first: the list comes again in that order, and the choice is kept.
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sort).performClick();
        Looping.idleFor(200);
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_options);
        App.layout(options.getRootView());
        // Option 2 of the sort sheet is the most-played order, stored as listen_num.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The wait ends when Morning Tide moves up to the second title.
        Looping.until(() -> titles(songs).get(1).equals("Morning Tide"));
        assertEquals(Arrays.asList("Paper Lanterns", "Morning Tide", "Quiet Orchard"), titles(songs));
        // The sort choice is kept per section, under the key prefix followed by the section title
        // Genres.
        assertEquals("listen_num", SharedPrefs.get(detail, "key_net_list_sort" + "Genres", ""));

        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.all_play).performClick();
        Looping.until(() -> app.service.isPlaying());
        // Play all starts with the first song in the current order.
        assertEquals("Paper Lanterns", PlayerController.getCurrentSong().getTitle());
    }

    @Test
    public void aChartsDetailListsItsSongsInTheServersOrderAndPlaysOne() {
        NetMusicFragment home = openHome();
        showSections(home);
        // The last row holds the charts; the title of its first page, Trending, opens the chart.
        int last = sections(home).getAdapter().getItemCount() - 1;
        sections(home).scrollToPosition(last);
        app.settle();
        // The tap goes to the page's title view rather than the card, and opens the chart named
        // Trending.
        row(home, last).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_section_title).performClick();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        NetMusicDetailActivity detail = Robolectric.buildActivity(NetMusicDetailActivity.class, intent).setup().get();
        RecyclerView songs = detail.findViewById(R.id.detail_songs);
        Looping.until(() -> songs.getAdapter().getItemCount() > 1);
        assertEquals("Trending", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        // The server sends a chart most played first.
        assertEquals(Arrays.asList("City Lights", "Paper Lanterns", "Morning Tide"), titles(songs));

        // Position 2 is the second song, Paper Lanterns, because position 0 is the sort row; it
        // plays as s-1001.
        songs.findViewHolderForAdapterPosition(2).itemView.performClick();
        Looping.until(() -> app.service.isPlaying());
        assertEquals("s-1001", PlayerController.getCurrentSong().getSongId());
    }
}
