/*
 * Runs the main activity's library screens over three songs in a temporary folder and checks what
 * each screen lists and does. setUp only writes the songs. Each test builds App itself, so a test
 * can swap the library first, and tearDown finishes App only when one was built. Helpers find the
 * tab host in main_content, its pages by ViewPager2 tag, and the screen opened over it once the
 * app settles. The songs sort differently by title (Alpha, Bravo, Charlie) and by artist (Amy's
 * Bravo, Max's Charlie, Zed's Alpha).
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import app.musicplayer.support.SettingsStore;
import kx.music.equalizer.player.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The library as the main screen shows it: tabs, track list, artists, albums, folders, playlists
 * and the selection screens, over three songs in two albums.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Kept in a field so anEmptyLibrary can replace it before App is built.
     */
    private TestLibrary library;
    private App app;

    @Before
    public void setUp() throws IOException {
        library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Zed", "One", 40);
        library.addSong("Bravo", "Amy", "One", 50);
        library.addSong("Charlie", "Max", "Two", 60);
    }

    @After
    public void tearDown() {
        // app stays null if a test fails before building it, and the check keeps tearDown from
        // adding a second error.
        if (app != null) {
            app.finish();
        }
    }

    private LibraryTabsFragment tabs() {
        return (LibraryTabsFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private Fragment page(int position) {
        // ViewPager2 tags each page fragment "f" plus its item id in the tab host's child manager.
        return tabs().getChildFragmentManager().findFragmentByTag("f" + position);
    }

    private ViewPager2 pager() {
        return tabs().requireView().findViewById(R.id.app_view_pager);
    }

    private Fragment show(int position) {
        // false skips the smooth scroll, so the page becomes current at once and settle only has
        // to bind it.
        pager().setCurrentItem(position, false);
        app.settle();
        return page(position);
    }

    /**
     * The screen opened over the library, once its list has loaded.
     */
    private Fragment opened() {
        // Settling first lets the fragment transaction commit and the list load before
        // main_content is read.
        app.settle();
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private List<String> titles(Fragment fragment) {
        return App.rows(App.list(fragment, R.id.recycler_view), R.id.tv_title);
    }

    @Test
    public void fourTabsAndTheLastChosenComesBack() {
        app = new App(library);
        TabLayout tabLayout = tabs().requireView().findViewById(R.id.app_tab_layout);
        assertEquals("Songs", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Folders", tabLayout.getTabAt(3).getText().toString());
        assertEquals(4, tabLayout.getTabCount());
        // The pager is moved directly. A new App is expected to come back on page 2, so the choice
        // must outlive this activity.
        pager().setCurrentItem(2, false);
        // The activity is taken through pause, stop and destroy before finish, as when the app is
        // closed.
        app.controller.pause().stop().destroy();
        app.finish();

        app = new App(library);
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void theTrackListPlaysMarksAndSorts() {
        app = new App(library);
        Fragment tracks = show(0);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(tracks));

        RecyclerView list = App.list(tracks, R.id.recycler_view);
        App.clickRow(list, 1);
        // Bravo was added with 50 seconds, so a 50000 ms duration shows its file is the one
        // playing.
        Looping.until(() -> app.service.isPlaying() && app.service.getDuration() == 50000);
        assertEquals("Bravo", PlayerController.getCurrentSong().getTitle());
        // The adapter's playing position matches the clicked row, 1.
        assertEquals(1, ((app.adapter.TrackAdapter2) list.getAdapter()).getPlayingPosition());

        tracks.requireView().findViewById(R.id.iv_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        RecyclerView options = sort.findViewById(R.id.options_rv);
        App.layout(app.activity);
        // The dialog's list is measured and laid out by hand at 400 by 800, so its rows have view
        // holders for clickRow.
        options.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 400, 800);
        // Option row 3 is the artist sort, saved in SettingsStore as "artist".
        App.clickRow(options, 3);
        assertEquals("artist", SettingsStore.getInstance().getSongSort());
        app.settle();
        // By artist the order is Amy, Max, Zed, so the titles become Bravo, Charlie, Alpha.
        assertEquals(List.of("Bravo", "Charlie", "Alpha"), titles(tracks));
    }

    @Test
    public void artistsAndAlbumsOpenTheirSongs() {
        app = new App(library);
        Fragment artists = show(1);
        // Artists are listed by name; row 2 is Zed, whose only song is Alpha.
        assertEquals(List.of("Amy", "Max", "Zed"), titles(artists));
        App.clickRow(App.list(artists, R.id.recycler_view), 2);
        assertEquals(List.of("Alpha"), titles(opened()));

        // Pops the artist screen so the tab host is back in main_content.
        app.activity.getSupportFragmentManager().popBackStackImmediate();
        Fragment albums = show(2);
        assertEquals(List.of("One", "Two"), titles(albums));
        // Album One holds Alpha and Bravo, hence "2 songs".
        assertEquals("2 songs", App.rows(App.list(albums, R.id.recycler_view), R.id.tv_songs_count).get(0));
        App.clickRow(App.list(albums, R.id.recycler_view), 0);
        assertEquals(List.of("Alpha", "Bravo"), titles(opened()));
    }

    @Test
    public void foldersShowTheirCountsAndOpenTheirSongs() {
        app = new App(library);
        Fragment folders = show(3);
        // All three files sit in one folder, listed by its name.
        assertEquals(List.of("music"), titles(folders));
        assertEquals("3 songs", App.rows(App.list(folders, R.id.recycler_view), R.id.tv_songs_count).get(0));
        App.clickRow(App.list(folders, R.id.recycler_view), 0);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(opened()));
    }

    @Test
    public void playlistsListTheVirtualAndStoredOnesAndOpenThem() {
        app = new App(library);
        long road = PlaylistUtils.getPlaylistIdByName(app.activity, "Road");
        // Adds Charlie (3) then Alpha (1), the order the opened playlist shows.
        PlaylistUtils.addToPlaylist(app.activity, new long[]{3, 1}, road);
        shadowOf(app.activity).clickMenuItem(1);
        Fragment playlists = opened();
        RecyclerView list = App.list(playlists, R.id.recycler_view);
        // The playlist rows load asynchronously; waiting for four rows keeps the test from reading
        // a partial list.
        Looping.until(() -> list.getAdapter().getItemCount() == 4);
        App.layout(app.activity);
        // The three built-in rows come before the stored playlist Road.
        assertEquals(List.of("Recently added", "Recently played", "Favourites", "Road"), App.rows(list, R.id.tv_title));
        assertEquals("2 songs", App.rows(list, R.id.tv_songs_count).get(3));
        App.clickRow(list, 3);
        assertEquals(List.of("Charlie", "Alpha"), titles(opened()));
    }

    @Test
    public void selectedSongsGoToTheQueueAPlaylistOrAreDeleted() {
        app = new App(library);
        RecyclerView list = App.list(show(0), R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        app.settle();
        // The selection screen is a fragment tagged TrackBulkDialogFragment in the track page's
        // parent manager, not in the tab host's child manager.
        TrackSelectFragment select = (TrackSelectFragment) tabs().getChildFragmentManager().findFragmentByTag("f0")
                .getParentFragmentManager().findFragmentByTag("TrackBulkDialogFragment");
        View view = select.requireView();
        // The long-pressed row starts the selection, so the count is 1.
        assertEquals("Selected(1)", titleOf(view, R.id.app_toolbar));
        view.findViewById(R.id.select_all_layout).performClick();
        assertTrue(((CheckBox) view.findViewById(R.id.cb_check_all)).isChecked());
        int queued = PlayerController.getQueue().size();
        view.findViewById(R.id.btn_queue).performClick();
        // Select all covers the three songs, so the queue grows by three.
        assertEquals(queued + 3, PlayerController.getQueue().size());
        assertEquals("Added to queue", ShadowToast.getTextOfLatestToast());

        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        app.settle();
        // A new selection screen, started from row 2 (Charlie), is looked up. Charlie is its only
        // selected song and the only one deleted.
        select = (TrackSelectFragment) page(0).getParentFragmentManager().findFragmentByTag("TrackBulkDialogFragment");
        select.requireView().findViewById(R.id.btn_delete).performClick();
        app.settle();
        assertTrue(!new File(temp.getRoot(), "music/Charlie.wav").exists());
        assertEquals(List.of("Alpha", "Bravo"), titles(page(0)));
    }

    private static String titleOf(View root, int toolbarId) {
        // The toolbar is found first and then its toolbar_title, since the title text sits inside
        // the toolbar's layout.
        return ((android.widget.TextView) root.findViewById(toolbarId).findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void songsAreAddedToAPlaylistAndPlaylistsDeletedTogether() {
        app = new App(library);
        long road = PlaylistUtils.getPlaylistIdByName(app.activity, "Road");
        // The playlist screen opens straight on Road, which starts empty.
        app.activity.openFragment(PlaylistFragment.newPlaylistInstance("Road", road, 1));
        Fragment playlist = opened();
        playlist.requireView().findViewById(R.id.toolbar_menu1).performClick();
        app.settle();
        PlaylistSongsFragment2 add = (PlaylistSongsFragment2) playlist.getParentFragmentManager().findFragmentByTag("TrackAddDialogFragment");
        add.requireView().findViewById(R.id.toolbar_menu1).performClick();
        // Confirming with nothing picked only shows a toast.
        assertEquals("Select songs first", ShadowToast.getTextOfLatestToast());
        // Row 1 of the picker is Bravo, the song the playlist then lists.
        App.clickRow(App.list(add, R.id.rv_queue), 1);
        add.requireView().findViewById(R.id.toolbar_menu1).performClick();
        app.settle();
        assertEquals(List.of("Bravo"), titles(playlist));

        // The bulk screen is shown directly for Road's id. Its delete removes the playlist once
        // the alert below is confirmed.
        PlaylistSongsFragment.newInstance(road).show(app.activity.getSupportFragmentManager(), "PlaylistBulkDialogFragment");
        app.settle();
        Fragment remove = app.activity.getSupportFragmentManager().findFragmentByTag("PlaylistBulkDialogFragment");
        remove.requireView().findViewById(R.id.func_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        // One stored playlist remains after Road is deleted.
        assertEquals(1, PlaylistUtils.getAllPlaylistsById(app.activity).size());
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyList() throws IOException {
        // A new empty folder replaces the three-song library before App is built.
        library = new TestLibrary(temp.newFolder("empty"));
        app = new App(library);
        Fragment tracks = show(0);
        assertEquals(View.VISIBLE, tracks.requireView().findViewById(R.id.empty_layout).getVisibility());
    }
}
