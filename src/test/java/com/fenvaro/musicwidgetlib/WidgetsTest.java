/*
 * Places the home-screen widgets of the app and of its widget library while the player service
 * runs. It checks what they show, that their buttons reach the service through relay activities,
 * that the queue list widget plays a tapped row and that both pickers pin the chosen widget. start
 * builds the app over up to three songs, plays the first and registers the service as running.
 * click presses a widget view and returns the activity intent it started; relay runs that activity
 * and hands any service command it starts to the service. WIDGETS fixes the row order that views()
 * and every ids[i] lookup rely on.
 */
package com.fenvaro.musicwidgetlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicplayer8.widget.Widget2x2;
import com.fenvaro.musicplayer8.widget.Widget3x3;
import com.fenvaro.musicplayer8.widget.Widget4x1;
import com.fenvaro.musicplayer8.widget.Widget4x3List;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.widget.MyPlaylistWidgetService;
import com.fenvaro.musicwidgetlib.widget.Widget2x2Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1White;
import com.fenvaro.musicwidgetlib.widget.Widget4x4Grid;
import com.fenvaro.musicwidgetlib.widget.Widget4x4List;

import java.util.Collections;

import app.mediasession.PlayerController;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.SplashActivity;
import kx.music.equalizer.player.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The home-screen widgets with the player service running: what they show, their buttons through
 * the relay activities, the queue list and the two pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /** Each widget: provider, layout, and its title, artist, cover, progress and play views. */
    private static final Object[][] WIDGETS = {
            {Widget2x2.class, R.layout.widget_2x2},
            {Widget3x3.class, R.layout.widget_3x3},
            {Widget4x1.class, R.layout.widget_4x1},
            {Widget4x3List.class, R.layout.widget_4x3_list},
            {Widget4x4Grid.class, R.layout.widget_4x4_grid},
            {Widget4x4List.class, R.layout.widget_4x4_list},
            {Widget2x2Transparent.class, R.layout.widget_2x2_transparent},
            {Widget4x1Transparent.class, R.layout.widget_4x1_transparent},
            {Widget4x1White.class, R.layout.widget_4x1_white}};
    /**
     * View ids in the layouts of the first four WIDGETS rows: title, artist, cover, progress and
     * play button.
     */
    private static final int[] APP_VIEWS = {R.id.widget_title, R.id.widget_subtitle, R.id.widget_cover,
            R.id.widget_progress, R.id.widget_play};
    /**
     * The same five roles in the layouts of rows 4 to 8.
     */
    private static final int[] LIB_VIEWS = {R.id.widget_tv_small_music_title, R.id.widget_tv_small_music_artist,
            R.id.widget_iv_album_pic, R.id.widget_musicProgress_small, R.id.btnPlay};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the widget manager; widgets are created and their current views read through it.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private App app;

    /**
     * With songs false the library stays empty and nothing is played.
     */
    private void start(boolean songs) throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        if (songs) {
            library.addSong("Alpha", "Ann", "One", 40);
            library.addSong("Bravo", "Bob", "One", 50);
            library.addSong("Charlie", "Cid", "Two", 60);
        }
        app = new App(library);
        if (songs) {
            play(0);
        }
        // the system's list of running services, which ServiceHelperActivity asks
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MusicService.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // Drains the service starts made so far, so relay sees only the start its relay activity
        // makes.
        while (shadowOf(context).getNextStartedService() != null) {
            // the starts of the app itself
        }
    }

    private void play(int index) {
        // Calls playAt only when the song at index is not already the one playing.
        if (PlayerController.getQueuePosition() != index || !PlayerController.isPlaying()) {
            PlayerController.playAt(index);
        }
        Looping.until(() -> PlayerController.isPlaying() && PlayerController.getQueuePosition() == index);
        app.settle();
    }

    @After
    public void tearDown() {
        // app is set only once start has run; the check skips finish when no service is running.
        if (MusicService.getInstance() != null) {
            app.finish();
        }
    }

    private static int[] views(int row) {
        // Rows 0 to 3 are the app's widgets and rows 4 and on the library's, so Widget4x4Grid at
        // row 4 uses the library ids.
        return row < 4 ? APP_VIEWS : LIB_VIEWS;
    }

    private static int colour(ImageView view) {
        // The play button is compared by the solid colour of its GradientDrawable, which tells the
        // pause and play drawables apart.
        return ((GradientDrawable) view.getDrawable()).getColor().getDefaultColor();
    }

    private int colour(int drawable) {
        return ((GradientDrawable) context.getDrawable(drawable)).getColor().getDefaultColor();
    }

    private int[] placeAll() {
        int[] ids = new int[WIDGETS.length];
        for (int i = 0; i < WIDGETS.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) WIDGETS[i][0];
            // Creates one widget per WIDGETS row, so ids[i] belongs to row i.
            ids[i] = widgets.createWidget(provider, (Integer) WIDGETS[i][1]);
        }
        return ids;
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void everyWidgetShowsTheSongCoverProgressAndStateAfterEachChange() throws Exception {
        start(true);
        int[] ids = placeAll();
        // The widgets are placed before this change, so what they show comes from the update the
        // switch to Bravo sends.
        play(1);
        for (int i = 0; i < ids.length; i++) {
            View widget = widgets.getViewFor(ids[i]);
            int[] v = views(i);
            String name = WIDGETS[i][0].toString();
            assertEquals(name, "Bravo", text(widget, v[0]));
            assertEquals(name, "Bob", text(widget, v[1]));
            if (WIDGETS[i][0] != Widget4x4List.class) { // the list widget shows no cover
                assertNotNull(name, ((ImageView) widget.findViewById(v[2])).getDrawable());
            }
            // The progress bar's maximum is the song's duration in milliseconds.
            assertEquals(name, (int) app.service.getDuration(), ((ProgressBar) widget.findViewById(v[3])).getMax());
            // While playing, the button shows widget_button03; after the pause below it shows
            // widget_button03_play.
            assertEquals(name, colour(R.drawable.widget_button03), colour((ImageView) widget.findViewById(v[4])));
        }
        PlayerController.togglePlay();
        Looping.until(() -> !PlayerController.isPlaying());
        app.settle();
        for (int i = 0; i < ids.length; i++) {
            ImageView playButton = widgets.getViewFor(ids[i]).findViewById(views(i)[4]);
            assertEquals(WIDGETS[i][0].toString(), colour(R.drawable.widget_button03_play), colour(playButton));
        }
    }

    /**
     * Clicks the view of the widget and runs the activity its PendingIntent starts.
     */
    private Intent click(int widgetId, int viewId) {
        // Each click is followed by getNextStartedActivity, so a click that starts no activity
        // fails at the null check.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private void relay(Intent intent) throws Exception {
        // The relay activity's class comes from the intent, so the relays of both the app and the
        // library run through here.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> relay = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The relay must finish during setup and leave no screen open.
        assertTrue(Robolectric.buildActivity(relay, intent).setup().get().isFinishing());
        // WidgetOnePixelActivity starts the service with the action, as the system then would
        Intent command = shadowOf(context).getNextStartedService();
        // A relay that started no service is allowed.
        if (command != null) {
            app.service.onStartCommand(command, 0, 1);
        }
        app.settle();
    }

    @Test
    public void buttonsReachTheServiceThroughTheRelaysAndTheBodyOpensTheApp() throws Exception {
        start(true);
        // One app widget and one library widget, whose buttons use different ids in the same
        // order: next, play, mode, favourite, previous.
        int app8 = widgets.createWidget(Widget3x3.class, R.layout.widget_3x3);
        int lib = widgets.createWidget(Widget4x1Transparent.class, R.layout.widget_4x1_transparent);
        int[][] buttons = {{app8, R.id.widget_next, R.id.widget_play, R.id.widget_mode, R.id.widget_favorite, R.id.widget_prev},
                {lib, R.id.btnNext, R.id.btnPlay, R.id.btnMode, R.id.btnFavorite, R.id.btnPrevious}};
        for (int[] widget : buttons) {
            relay(click(widget[0], widget[1]));
            // From Alpha, next plays the song at position 1.
            App.untilPlaying(app.service, 1);
            // Play toggles the playing song to paused.
            relay(click(widget[0], widget[2]));
            Looping.until(() -> !PlayerController.isPlaying());
            int mode = PlayerController.getPlayMode();
            relay(click(widget[0], widget[3]));
            // Mode steps by one and wraps after the fourth.
            assertEquals((mode + 1) % 4, PlayerController.getPlayMode());
            boolean favourite = PlayerController.isFavorite(context);
            relay(click(widget[0], widget[4]));
            assertEquals(!favourite, PlayerController.isFavorite(context));
            // Previous returns to position 0, ready for the second widget's pass.
            relay(click(widget[0], widget[5]));
            Looping.until(() -> PlayerController.getQueuePosition() == 0);
        }

        // The app widget's body opens MainActivity directly, with no relay.
        assertEquals(MainActivity.class.getName(), click(app8, R.id.widget_layout).getComponent().getClassName());
        // The library widget's text goes through a relay, which opens SplashActivity while no task
        // is recorded.
        relay(click(lib, R.id.ll_text));
        assertEquals(SplashActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        // With MainActivity recorded on top of a running task, the cover opens MainActivity
        // instead.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        relay(click(lib, R.id.widget_iv_album_pic));
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListWidgetListsTheQueueAndATappedRowPlays() throws Exception {
        start(true);
        widgets.createWidget(Widget4x4List.class, R.layout.widget_4x4_list);
        // The widget's row factory, taken from the RemoteViewsService with an empty intent.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyPlaylistWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        rows.onCreate();
        // One row per queued song.
        assertEquals(3, rows.getCount());
        // Row 2 is applied to a real view so its texts can be read.
        View row = rows.getViewAt(2).apply(context, new FrameLayout(context));
        assertEquals("Charlie", text(row, R.id.tv_row_title));
        assertEquals("Cid", text(row, R.id.tv_row_artist));

        // the list's click template with the row's fill-in, as the launcher sends it
        Intent tap = new Intent(context, Widget4x4List.class)
                .setAction(PlayerManager.getInstance().getPlayer().getListClickAction())
                .putExtra("LIST_POSITION", 2).putExtra("CLICK_AUDIOID", rows.getItemId(2));
        // Sent straight to the list widget as a broadcast, which then plays position 2.
        context.sendBroadcast(tap);
        Looping.until(() -> PlayerController.getQueuePosition() == 2 && PlayerController.isPlaying());
    }

    @Test
    public void pickersPinTheChosenWidgetAndTheDialogShowsEveryPage() throws Exception {
        start(true);
        // With pinning supported, tapping a picker entry pins its widget at once.
        widgets.setRequestPinAppWidgetSupported(true);
        com.fenvaro.musicwidgetlib.widget.WidgetActivity picker =
                Robolectric.buildActivity(com.fenvaro.musicwidgetlib.widget.WidgetActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        // The library picker offers five widgets; entry 3 is Widget4x1Transparent.
        assertEquals(5, grid.getAdapter().getCount());
        grid.getAdapter().getView(3, null, grid).performClick();
        ComponentName transparent = new ComponentName(context, Widget4x1Transparent.class);
        assertEquals(1, AppWidgetManager.getInstance(context).getAppWidgetIds(transparent).length);

        // Without pinning support the same kind of tap opens a paged dialog instead.
        widgets.setRequestPinAppWidgetSupported(false);
        grid.getAdapter().getView(0, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Four presses on the right arrow go from page 1 to page 5, the white 4x1 widget, whose
        // radio button is then checked.
        for (int page = 1; page < 5; page++) {
            dialog.findViewById(R.id.iv_right).performClick();
        }
        assertEquals(context.getString(R.string.widget_desc_4x1_white), text(dialog.findViewById(R.id.tv_detail).getRootView(), R.id.tv_detail));
        assertEquals(R.id.rb_widget5, ((RadioGroup) dialog.findViewById(R.id.rg_widget)).getCheckedRadioButtonId());

        widgets.setRequestPinAppWidgetSupported(true);
        // The app's own picker lists four sizes; row 1 pins Widget4x3List.
        com.fenvaro.musicplayer8.activity.WidgetActivity sizes =
                Robolectric.buildActivity(com.fenvaro.musicplayer8.activity.WidgetActivity.class).setup().get();
        App.layout(sizes);
        RecyclerView list = sizes.findViewById(R.id.rv_widget);
        assertEquals(4, list.getAdapter().getItemCount());
        App.clickRow(list, 1);
        ComponentName queue = new ComponentName(context, Widget4x3List.class);
        assertEquals(1, AppWidgetManager.getInstance(context).getAppWidgetIds(queue).length);
    }

    @Test
    public void withNoSongQueuedTheWidgetsShowNothingAndTheButtonsDoNothing() throws Exception {
        // No songs, so nothing is queued and every widget's title is empty.
        start(false);
        int[] ids = placeAll();
        app.settle();
        for (int i = 0; i < ids.length; i++) {
            View widget = widgets.getViewFor(ids[i]);
            assertEquals(WIDGETS[i][0].toString(), "", text(widget, views(i)[0]));
        }
        // ids[1] is Widget3x3 and ids[7] is Widget4x1Transparent; their next and play buttons
        // leave no song current and nothing playing.
        relay(click(ids[1], R.id.widget_next));
        relay(click(ids[7], R.id.btnNext));
        relay(click(ids[7], R.id.btnPlay));
        assertNull(PlayerController.getCurrentSong());
        assertFalse(PlayerController.isPlaying());
    }
}
