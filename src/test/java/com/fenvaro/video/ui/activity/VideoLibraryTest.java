package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.ui.widget.player.PlayerUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

import kx.music.equalizer.player.pro.R;
import testing.App;
import testing.Looping;
import testing.VideoLibrary;

/**
 * The video library: the device's videos and folders, sorted, searched, and a video's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private VideoLibrary library;

    @Before
    public void setUp() throws Exception {
        library = new VideoLibrary(temp.newFolder("videos"));
    }

    @After
    public void tearDown() throws Exception {
        PlayerUtils.getInstance(RuntimeEnvironment.getApplication()).release();
        VideoLibrary.closeDatabase();
    }

    private void addThree() throws Exception {
        library.add("Movies", "Beach", 300, 1000);
        library.add("Movies", "Alps", 100, 3000);
        library.add("Clips", "Canyon", 200, 2000);
    }

    @Test
    public void listsVideosSortedAsChosenAndRescansOnRefresh() throws Exception {
        addThree();
        VideoLibrary.grantStorage();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals(Arrays.asList("Alps", "Canyon", "Beach"), VideoLibrary.titles(activity, 3));

        shadowOf(activity).clickMenuItem(R.id.video_sort_title);
        Looping.until(() -> VideoLibrary.titles(activity, 3).get(0).equals("Alps")
                && VideoLibrary.titles(activity, 3).get(1).equals("Beach"));
        assertEquals(Arrays.asList("Alps", "Beach", "Canyon"), VideoLibrary.titles(activity, 3));

        library.add("Clips", "Dunes", 50, 4000);
        // Pull to refresh rescans the device.
        ((VideoActivity) activity).onRefresh();
        assertEquals(Arrays.asList("Alps", "Beach", "Canyon", "Dunes"), VideoLibrary.titles(activity, 4));

        // A tap plays the list from that video in the player screen.
        App.clickRow(activity.findViewById(R.id.video_list), 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Canyon", PlayerUtils.getInstance(activity).getMediaInfo().getTitle());
    }

    @Test
    public void tabsShowVideosAndFoldersWithCounts() throws Exception {
        addThree();
        VideoLibrary.grantStorage();
        Activity activity = Robolectric.buildActivity(VideoActivityTemp.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(3, VideoLibrary.titles(activity, 3).size());

        tabs.getTabAt(1).select();
        Looping.until(() -> {
            App.layout(activity);
            RecyclerView folders = folderList(activity);
            return folders != null && folders.getAdapter().getItemCount() == 2;
        });
        App.layout(activity);
        assertEquals(Arrays.asList("Clips", "Movies"), App.rows(folderList(activity), R.id.video_item_title));
        assertEquals(Arrays.asList("1 videos", "2 videos"), App.rows(folderList(activity), R.id.video_item_info));

        // A folder opens its videos.
        App.clickRow(folderList(activity), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(FolderDetailsActivity.class, intent).setup().get();
        assertEquals("Movies", ((FolderDetailsActivity) details).getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Alps", "Beach"), VideoLibrary.titles(details, 2));
    }

    private static RecyclerView folderList(Activity activity) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        View page = pager.getChildAt(1);
        return page == null ? null : page.findViewById(R.id.video_list);
    }

    @Test
    public void searchShowsTheMatches() throws Exception {
        addThree();
        VideoLibrary.grantStorage();
        VideoActivity library = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoLibrary.titles(library, 3);
        Intent intent = new Intent(library, FolderDetailsActivity.class).putExtra("query", "an");
        FolderDetailsActivity search = Robolectric.buildActivity(FolderDetailsActivity.class, intent).setup().get();
        assertEquals("Search", search.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Canyon"), VideoLibrary.titles(search, 1));
    }

    @Test
    public void anEmptyLibraryShowsItsText() {
        VideoLibrary.grantStorage();
        Activity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // The scan ends (the spinner stops) with nothing found.
        Looping.until(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());
        Looping.until(() -> activity.findViewById(R.id.video_list_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutPermissionItAsksAndADenialShowsTheSnackbar() throws Exception {
        addThree();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Looping.idleFor(500);
        App.layout(activity);
        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.video_no_permission)));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the row's menu and chooses the item. */
    private static void choose(Activity activity, int row, int itemId) {
        RecyclerView list = activity.findViewById(R.id.video_list);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.video_item_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void aVideosMenuRenamesDeletesAndRecycles() throws Exception {
        addThree();
        VideoLibrary.grantStorage();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoLibrary.titles(activity, 3);

        // Rename "Alps" (row 0).
        choose(activity, 0, R.id.video_menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEdit(rename.getWindow().getDecorView());
        input.setText("Glacier");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.until(() -> VideoLibrary.titles(activity, 3).contains("Glacier"));
        assertTrue(new File(library.root, "Movies/Glacier.mp4").exists());
        assertFalse(new File(library.root, "Movies/Alps.mp4").exists());

        // Delete "Canyon" (row 1), the only video of Clips: the trigger drops the folder.
        choose(activity, 1, R.id.video_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Glacier", "Beach"), VideoLibrary.titles(activity, 2));
        assertFalse(new File(library.root, "Clips/Canyon.mp4").exists());
        MediaDatabase database = MediaDatabase.getInstance(activity);
        assertEquals(1L, count(database, "SELECT count(*) FROM folder"));
        assertEquals(2L, count(database, "SELECT video_count FROM folder WHERE folder_path LIKE '%Movies'"));

        // Move "Beach" to the recycle bin: its file and row move, the folder count follows.
        choose(activity, 1, R.id.video_menu_recycle);
        assertEquals(Arrays.asList("Glacier"), VideoLibrary.titles(activity, 1));
        assertFalse(new File(library.root, "Movies/Beach.mp4").exists());
        Looping.until(() -> count(database, "SELECT count(*) FROM recycle_bin") == 1);
        try (android.database.Cursor cursor = database.getOpenHelper().getReadableDatabase().query("SELECT recycle_bin_path FROM recycle_bin")) {
            cursor.moveToFirst();
            assertTrue(new File(cursor.getString(0)).exists());
        }
        assertEquals(1L, count(database, "SELECT video_count FROM folder"));
    }

    private static long count(MediaDatabase database, String sql) {
        try (android.database.Cursor cursor = database.getOpenHelper().getReadableDatabase().query(sql)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
