/*
 * Exercises the video library screens against a temporary folder of test videos: listing, sort,
 * list and grid views, refresh, the folders tab, search, the empty and no-permission states, a
 * video's menu actions, background audio, and multi-select delete. Each test gets a fresh
 * VideoLibrary from setUp, and the shared player and database are released after it. Activities
 * and services launched by the app are only recorded by Robolectric, so the tests build them from
 * the recorded intents. Most results arrive asynchronously, so checks poll or idle before
 * asserting.
 */
package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.ui.cast.ui.activity.controller.MediaControllerActivity;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.widget.player.PlayerUtils;
import com.fenvaro.videolibrary.ui.search.SearchActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import control.MediaRenderer;
import kx.music.equalizer.player.pro.R;
import renderer.RendererManager;
import state.TransportState;
import testing.App;
import testing.Looping;
import testing.VideoLibrary;
import ui.video.VideoListFragment;

/**
 * The video library: the device's videos and folders, the list's menu, selection, sort, view
 * type and search, and a video's sound in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Replaced in setUp for every test, so each starts with an empty folder.
     */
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
        // Three videos in two folders: Movies holds two and Clips holds one, which the folder
        // counts later rely on.
        library.add("Movies", "Beach", 300, 1000);
        library.add("Movies", "Alps", 100, 3000);
        library.add("Clips", "Canyon", 200, 2000);
    }

    private VideoActivity openLibrary() throws Exception {
        addThree();
        VideoLibrary.grantStorage();
        // Every caller starts from the same default listing of Alps, Canyon, Beach; this waits for
        // all three rows before returning.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals(Arrays.asList("Alps", "Canyon", "Beach"), VideoLibrary.titles(activity, 3));
        return activity;
    }

    private static AlertDialog dialog() {
        // Lets 100 ms of posted work run, so the dialog opened by the last action exists before
        // the latest dialog is read. The cast assumes an appcompat AlertDialog.
        Looping.idleFor(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsVideosSortedAsChosenInAListOrAGridAndRescansOnRefresh() throws Exception {
        VideoActivity activity = openLibrary();
        RecyclerView list = activity.findViewById(R.id.rv_video);
        // The grid is the default layout.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // Sort by title, ascending.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog sort = dialog();
        // Picks the first sort choice and confirms. The list re-sorts later, so the poll waits for
        // Beach in second place, which marks ascending title order.
        sort.getListView().performItemClick(null, 0, 0);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.until(() -> VideoLibrary.titles(activity, 3).get(1).equals("Beach"));
        assertEquals(Arrays.asList("Alps", "Beach", "Canyon"), VideoLibrary.titles(activity, 3));

        // The list and the grid.
        shadowOf(activity).clickMenuItem(R.id.action_list);
        Looping.idleFor(100);
        // Switching views replaces the layout manager of the same RecyclerView, so checking its
        // type shows which view is on.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(activity).clickMenuItem(R.id.action_grid);
        Looping.idleFor(100);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // A video added after the screen opened shows up only after a rescan.
        library.add("Clips", "Dunes", 50, 4000);
        // Pull to refresh rescans the device.
        activity.onRefresh();
        assertEquals(Arrays.asList("Alps", "Beach", "Canyon", "Dunes"), VideoLibrary.titles(activity, 4));

        // A tap plays the list from that video in the player screen.
        App.clickRow(list, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Canyon", PlayerUtils.getInstance(activity).getMediaInfo().getTitle());

        // The search opens the video search.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowVideosAndFoldersWithCounts() throws Exception {
        addThree();
        // A fourth video in a third folder whose name contains a dot, used to check the folder
        // title keeps the full name.
        library.add("Trip.2024", "Harbor", 100, 1000);
        VideoLibrary.grantStorage();
        Activity activity = Robolectric.buildActivity(VideoActivityTemp.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(4, VideoLibrary.titles(activity, 4).size());

        // The folder page's list is read only after the tab is selected, so the poll lays the
        // activity out until the list exists with three rows.
        tabs.getTabAt(1).select();
        Looping.until(() -> {
            App.layout(activity);
            RecyclerView folders = folderList(activity);
            return folders != null && folders.getAdapter().getItemCount() == 3;
        });
        App.layout(activity);
        assertEquals(Arrays.asList("Clips", "Movies", "Trip.2024"), App.rows(folderList(activity), R.id.video_item_title));
        // Counts follow the folders' name order: Clips 1, Movies 2, and the dotted folder 1. The
        // text says "videos" even for one.
        assertEquals(Arrays.asList("1 videos", "2 videos", "1 videos"), App.rows(folderList(activity), R.id.video_item_info));

        // A folder opens its videos, under its whole name.
        App.clickRow(folderList(activity), 1);
        // Movies, row 1, opens FolderDetailsActivity with its two videos in title order and its
        // name as the action bar title.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(FolderDetailsActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Alps", "Beach"), VideoLibrary.titles(details, 2));
        assertEquals("Movies", ((FolderDetailsActivity) details).getSupportActionBar().getTitle());
        // The dotted folder's title must keep the part after the dot.
        App.clickRow(folderList(activity), 2);
        details = Robolectric.buildActivity(FolderDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Harbor"), VideoLibrary.titles(details, 1));
        assertEquals("Trip.2024", ((FolderDetailsActivity) details).getSupportActionBar().getTitle());
    }

    private static RecyclerView folderList(Activity activity) {
        // Takes the pager's second child as the folder page and returns null until it exists,
        // which is what the poll above waits on.
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        View page = pager.getChildAt(1);
        return page == null ? null : page.findViewById(R.id.video_list);
    }

    @Test
    public void searchShowsTheMatches() throws Exception {
        VideoActivity library = openLibrary();
        // The "query" extra makes FolderDetailsActivity list matches: "an" matches only Canyon
        // among the three titles, and the query becomes the title.
        Intent intent = new Intent(library, FolderDetailsActivity.class).putExtra("query", "an");
        FolderDetailsActivity search = Robolectric.buildActivity(FolderDetailsActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Canyon"), VideoLibrary.titles(search, 1));
        assertEquals("an", search.getSupportActionBar().getTitle());
    }

    @Test
    public void anEmptyLibraryShowsItsText() {
        VideoLibrary.grantStorage();
        Activity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // The scan ends (the spinner stops) with nothing found.
        Looping.until(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());
        Looping.until(() -> activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_video), ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void withoutPermissionItAsksAndADenialShowsTheSnackbar() throws Exception {
        addThree();
        // Storage is not granted here, so opening the screen makes it request permissions with
        // request code 1.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // Answers that request with two denials.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Looping.idleFor(500);
        App.layout(activity);
        String noPermission = activity.getString(R.string.video_no_permission);
        // The snackbar is found by searching the window's view tree for a TextView with the
        // no-permission text.
        assertNotNull(App.find(activity.getWindow().getDecorView(),
                view -> view instanceof TextView && noPermission.contentEquals(((TextView) view).getText())));
        // With permission denied, no videos are listed, even though three files exist.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_video)).getAdapter().getItemCount());
    }

    @Test
    public void aVideosMenuPlaysCastsSharesShowsRenamesAndDeletes() throws Exception {
        VideoActivity activity = openLibrary();

        // Row 1 is Canyon; "play" from the menu loads it and starts the player screen.
        VideoLibrary.choose(activity, 1, R.string.video_play);
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Canyon", PlayerUtils.getInstance(activity).getMediaInfo().getTitle());

        // Cast: the renderer picked before gets the video and plays it.
        MediaRenderer device = MediaRenderer.search().get(0);
        RendererManager.instance.setDevice(device);
        VideoLibrary.choose(activity, 0, R.string.video_cast);
        Intent controller = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaControllerActivity.class.getName(), controller.getComponent().getClassName());
        // Setting up the controller screen is what sends the video; afterwards the renderer holds
        // the file's uri and reports PLAYING.
        Robolectric.buildActivity(MediaControllerActivity.class, controller).setup();
        File alps = new File(library.root, "Movies/Alps.mp4");
        assertEquals(Uri.fromFile(alps).toString(), device.getUri());
        assertEquals(TransportState.PLAYING, device.getState());

        VideoLibrary.choose(activity, 0, R.string.share);
        // Share opens a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // Another app reads the shared content uri.
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Another app sees only the content uri, so the bytes read through the ContentResolver
        // must equal the file's.
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(shared)) {
            assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(alps.toPath()), in.readAllBytes()));
        }

        VideoLibrary.choose(activity, 0, R.string.video_info_title);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains(alps.getPath()));

        VideoLibrary.choose(activity, 0, R.string.video_menu_rename);
        AlertDialog rename = dialog();
        ((EditText) App.find(rename.getWindow().getDecorView(), view -> view instanceof EditText)).setText("Glacier");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.until(() -> VideoLibrary.titles(activity, 3).contains("Glacier"));
        assertTrue(new File(library.root, "Movies/Glacier.mp4").exists());
        assertFalse(alps.exists());

        // Delete "Beach" (row 2): its file and row go.
        VideoLibrary.choose(activity, 2, R.string.video_menu_delete);
        // Glacier keeps the place Alps had, and Beach leaves both the list and the disk, with a
        // success toast.
        assertEquals(Arrays.asList("Glacier", "Canyon"), VideoLibrary.titles(activity, 2));
        assertFalse(new File(library.root, "Movies/Beach.mp4").exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAudioGoesOnInTheBackgroundAndItsNotificationActs() throws Exception {
        VideoActivity activity = openLibrary();
        // Notification and overlay permissions are granted so background audio can post its
        // notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);

        VideoLibrary.choose(activity, 1, R.string.video_play_audio);
        // "Play audio" only records the service start, so the service is built from that intent.
        // After it starts, it must play Canyon, row 1, with exactly one notification posted.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(VideoPlayBackgroundService.class.getName(), start.getComponent().getClassName());
        ServiceController<VideoPlayBackgroundService> service = Robolectric.buildService(VideoPlayBackgroundService.class, start)
                .create().startCommand(0, 1);
        Looping.idleFor(500);
        PlayerUtils player = PlayerUtils.getInstance(activity);
        assertEquals("Canyon", player.getMediaInfo().getTitle());
        assertTrue(player.isPlaying());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        // The notification's play/pause pauses; the recent list's resume plays on.
        activity.sendBroadcast(new Intent(VideoPlayBackgroundService.playPauseAction).setPackage(activity.getPackageName()));
        Looping.idleFor(100);
        assertFalse(player.isPlaying());
        activity.sendBroadcast(new Intent("com.fenvaro.videoconfig.CLICK_NOTIFICATION_START_OR_RESUME"));
        Looping.idleFor(100);
        assertTrue(player.isPlaying());

        // Its exit ends the sound.
        activity.sendBroadcast(new Intent(VideoPlayBackgroundService.exitAction).setPackage(activity.getPackageName()));
        Looping.idleFor(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(player.isPlaying());

        // A video played after that stops when its screen closes.
        App.clickRow(activity.findViewById(R.id.rv_video), 0);
        org.robolectric.android.controller.ActivityController<VideoPlayActivity> screen =
                Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Looping.until(player::isPlaying);
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    private static ActionMode actionMode(Activity activity) throws Exception {
        // The first fragment of VideoActivity is taken as the list fragment, and its private
        // mActionMode is read by reflection. It is null when no selection is active.
        Fragment list = ((VideoActivity) activity).getSupportFragmentManager().getFragments().get(0);
        java.lang.reflect.Field field = VideoListFragment.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list);
    }

    private static void longPress(RecyclerView list, int row) {
        // Sends DOWN at the row's centre, waits 1000 ms so the long-press timeout passes, then
        // sends UP with the same down time. The item's left and top are in the list's coordinates,
        // which is what its dispatchTouchEvent expects.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Looping.idleFor(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Looping.idleFor(100);
    }

    /** A tap once the selection's row changes have settled. */
    private static void tap(Activity activity, RecyclerView list, int row) {
        // Laying out just before the click makes sure the row's view holder is bound at its
        // current position.
        Looping.idleFor(1000);
        App.layout(activity);
        App.clickRow(list, row);
        Looping.idleFor(100);
    }

    private static void act(ActionMode mode, int itemId) {
        // performItemAction runs an action-mode item as a real tap on it would.
        MenuBuilder menu = (MenuBuilder) mode.getMenu();
        menu.performItemAction(menu.findItem(itemId), 0);
        Looping.idleFor(100);
    }

    @Test
    public void selectionModeSelectsAllAndDeletesTwoAtOnce() throws Exception {
        VideoActivity activity = openLibrary();
        RecyclerView list = activity.findViewById(R.id.rv_video);

        // A long press starts the selection; a tap then adds a video.
        longPress(list, 0);
        ActionMode mode = actionMode(activity);
        // The title reads selected over total: the long-pressed row makes 1 of 3.
        assertEquals("1/3", mode.getTitle().toString());
        tap(activity, list, 2);
        assertEquals("2/3", mode.getTitle().toString());

        // Select all, and again to select none.
        act(mode, R.id.action_select_all);
        assertEquals("3/3", mode.getTitle().toString());
        act(mode, R.id.action_select_all);
        assertEquals("0/3", mode.getTitle().toString());

        // Selecting rows 0 and 1 (Alps and Canyon) and deleting removes both files, leaves Beach,
        // and ends the action mode, so the field reads null.
        tap(activity, list, 0);
        tap(activity, list, 1);
        act(mode, R.id.action_delete);
        assertEquals(Arrays.asList("Beach"), VideoLibrary.titles(activity, 1));
        assertFalse(new File(library.root, "Movies/Alps.mp4").exists());
        assertFalse(new File(library.root, "Clips/Canyon.mp4").exists());
        assertEquals(null, actionMode(activity));
    }
}
