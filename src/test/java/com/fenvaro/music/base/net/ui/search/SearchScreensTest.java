/*
 * Checks both search screens on top of a test app whose library holds Harbor Walk and Elsewhere,
 * with s-1001 and s-1003 made playable. search types a query into search_text and fires the
 * keyboard's search action. rows reads back the text of every result row. The online screen is
 * built on its own, while the combined one is started from the main screen's menu item 4. In the
 * combined screen, local songs are listed under a heading before the online ones.
 */
package com.fenvaro.music.base.net.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.music.base.net.ui.NetSongInfoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mediasession.PlayerController;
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
 * The online search and the local and online search, against the music API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws IOException {
        MusicApi.start();
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Harbor Walk", "Someone", "One", 30);
        library.addSong("Elsewhere", "Nobody", "One", 30);
        app = new App(library);
        MusicApi.playable(app.activity, "s-1001", "s-1003");
    }

    @After
    public void tearDown() {
        app.finish();
        PlayStateHolder.update(null, false);
    }

    private static void search(Activity screen, String query) {
        EditText field = screen.findViewById(R.id.search_text);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A short idle lets the search start; tests that need results still wait for them.
        Looping.idleFor(100);
    }

    /** The texts of the result rows (titles, and the headings). */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.search_results);
        App.layout(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Song rows carry tv_title and heading rows carry title; a row with neither adds
            // nothing.
            TextView text = row.findViewById(R.id.tv_title) != null ? row.findViewById(R.id.tv_title) : row.findViewById(R.id.title);
            if (text != null) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.search_results);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void onlineSearchListsTheServersMatches() {
        Activity screen = Robolectric.buildActivity(SearchNetMusicActivity.class).setup().get();
        // An empty query asks nothing.
        search(screen, "  ");
        assertEquals(0, rows(screen).size());

        search(screen, "harbor");
        Looping.until(() -> rows(screen).size() > 1);
        // The two server matches for harbor end the list.
        assertEquals(Arrays.asList("Paper Lanterns", "Quiet Orchard"), rows(screen).subList(rows(screen).size() - 2, rows(screen).size()));

        // The options of a result: its details open the song info screen.
        row(screen, rows(screen).size() - 1).findViewById(R.id.iv_more).performClick();
        Looping.idleFor(100);
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_options);
        App.layout(options.getRootView());
        // Option 4 of the result's sheet is its details, which starts NetSongInfoActivity.
        options.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(NetSongInfoActivity.class.getName(), info.getComponent().getClassName());

        search(screen, "no such song");
        // A query with no match empties the list again.
        Looping.until(() -> rows(screen).isEmpty());
    }

    @Test
    public void theMainScreensSearchFindsLocalAndOnlineSongsThatPlay() {
        shadowOf(app.activity).clickMenuItem(4);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SearchMusicActivity.class, intent).setup().get();

        search(screen, "harbor");
        Looping.until(() -> rows(screen).contains("Quiet Orchard"));
        // Elsewhere does not match harbor, so only Harbor Walk sits under the local heading.
        assertEquals(Arrays.asList("Your songs", "Harbor Walk", "Online songs", "Paper Lanterns", "Quiet Orchard"), rows(screen));

        // Position 1 is the first local song, just after the Your songs heading.
        row(screen, 1).performClick();
        Looping.until(() -> app.service.isPlaying());
        assertEquals("Harbor Walk", PlayerController.getCurrentSong().getTitle());

        // Position 4 is Quiet Orchard, whose id s-1003 was made playable in setUp.
        row(screen, 4).performClick();
        Looping.until(() -> "s-1003".equals(PlayerController.getCurrentSong().getSongId()) && app.service.isPlaying());

        search(screen, "no such song");
        // With no match in either part, search_empty is shown.
        Looping.until(() -> screen.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE);
    }
}
