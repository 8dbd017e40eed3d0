/*
 * Drives the player page in the main screen's panel. setUp writes a lyric file for one song into
 * the public Music folder, starts the app, taps the player bar to expand the panel and keeps the
 * EqualizerFragment shown there. Each test starts a song by title through play, then acts on the
 * page's views found by view. It checks the page, the playback service, the equalizer held by
 * EqSettings, stored presets and band levels, or the intents the activity started. Private fields
 * are read and set by reflection where the tests need objects that have no accessor.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.baselyric.ui.activity.AllLyricActivity;
import com.fenvaro.baselyric.ui.activity.LyricEditorActivity;
import com.fenvaro.baselyric.ui.view.LyricEmptyView;
import com.fenvaro.lyriclibrary.view.LyricView;
import com.fenvaro.musicplayer8.ui.view.EqVerticalSeekbar;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.mediasession.PlayerController;
import app.visualizer.VisualizerModes;
import equalizer.EqSettings;
import equalizer.VolumeController;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.pro.R;
import named.NamedItem;
import preset.PresetStore;
import service.LyricCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.App;
import testing.Compose;
import testing.Looping;
import testing.TestLibrary;

/**
 * The player page in the main screen's panel, over two songs: one with a lyric, one without.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;
    private EqualizerFragment player;

    @Before
    public void setUp() throws IOException {
        // Lyric lines of the songs that earlier tests played stay in memory by song id.
        ((LruCache<?, ?>) ReflectionHelpers.getField(LyricCacheManager.getInstance(), "cache")).evictAll();
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Paper Lanterns", "Harbor Lights", "One", 60);
        library.addSong("Salt and Cedar", "North Fields", "One", 60);
        // The lyric file is named "artist - title.lrc" for the first song; the second song gets
        // none, which the empty-view test relies on.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Lines start at 1 s, 20 s and 40 s, so a position of 25 s falls in the second line's
        // span, as the lyric test expects.
        Files.write(new File(music, "Harbor Lights - Paper Lanterns.lrc").toPath(),
                "[00:01.00]first line\n[00:20.00]second line\n[00:40.00]third line".getBytes(StandardCharsets.UTF_8));
        app = new App(library);
        // Tapping the bar expands the panel, whose fragment then sits in the player_panel
        // container.
        app.activity.findViewById(R.id.player_bar).performClick();
        app.settle();
        player = (EqualizerFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.player_panel);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    private void play(String title) {
        List songs = PlayerController.getQueue();
        for (int i = 0; i < songs.size(); i++) {
            if (((model.Song) songs.get(i)).getTitle().equals(title)) {
                // The loop index is copied because the lambda below needs an effectively final
                // variable; if no title matches, nothing plays and the method only settles.
                int index = i;
                PlayerController.playAt(index);
                // Waiting on the matched position too keeps a song already playing from ending the
                // wait early.
                Looping.until(() -> app.service.isPlaying() && PlayerController.getQueuePosition() == index);
            }
        }
        app.settle();
    }

    private <T extends View> T view(int id) {
        return player.requireView().findViewById(id);
    }

    /** A drag that ends at the given progress. */
    private static void drag(EqVerticalSeekbar bar, int progress) {
        // The user flag is set only around this one setProgress, so later programmatic changes are
        // not marked as from the user.
        bar.setFromUser(true);
        bar.setProgress(progress);
        bar.setFromUser(false);
    }

    /** The equalizer on the playing session, with the level range a device gives, -15 to 15 dB. */
    private static Equalizer equalizer() {
        // Read by reflection from EqSettings, so it is the instance the app applies rather than a
        // new one.
        Equalizer equalizer = ReflectionHelpers.getField(EqSettings.getInstance(), "equalizer");
        // Low then high bound in millibels, -1500 and 1500, packed as two shorts in native byte
        // order, four bytes in all.
        byte[] range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array();
        // Called by reflection; each call of this helper sets the range again before returning the
        // same equalizer.
        ReflectionHelpers.callInstanceMethod(AudioEffect.class, equalizer, "setParameter",
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(byte[].class, range));
        return equalizer;
    }

    @Test
    public void panelOpensFromTheBarAndShowsThePlayingSong() {
        play("Paper Lanterns");

        // panelExpanded is a static flag on MainActivity, and the main frame is hidden while the
        // panel is open.
        assertTrue(MainActivity.panelExpanded);
        assertEquals(View.GONE, app.activity.findViewById(R.id.main_frame).getVisibility());
        // The bar shows "title - artist".
        assertEquals("Paper Lanterns - Harbor Lights", ((TextView) app.activity.findViewById(R.id.player_bar)).getText().toString());
        assertNotNull(((android.widget.ImageView) view(R.id.eq_album_art)).getDrawable());
        // The visualizer follows the playing session.
        assertNotNull(ReflectionHelpers.getField(view(R.id.eq_visualizer), "visualizer"));
        // The level buttons' numbers differ from their background, chosen or not.
        int text = ((TextView) view(R.id.eq_level_1)).getCurrentTextColor();
        assertNotEquals(((ColorDrawable) view(R.id.eq_level_1).getBackground()).getColor(), text);
        // Comparing with the selected colour as well makes the check hold whichever state level 1
        // is in.
        assertNotEquals(app.activity.getColor(R.color.eq_level_selected), text);

        // The tempo button opens the tempo dialog.
        view(R.id.eq_tempo).performClick();
        app.settle();
        assertNotNull(app.activity.getSupportFragmentManager().findFragmentByTag("TempoDialogFragment"));

        // Back collapses the panel and brings the main frame back.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(MainActivity.panelExpanded);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.main_frame).getVisibility());
    }

    @Test
    public void pauseFromTheNotificationStopsThePanelsVisualizer() throws Exception {
        play("Paper Lanterns");
        // Kept from before the pause, so the same Visualizer object is checked after it.
        Visualizer visualizer = ReflectionHelpers.getField(view(R.id.eq_visualizer), "visualizer");
        assertTrue(visualizer.getEnabled());

        // The player notification is looked up by id 1001 and its action at index 2 is sent as a
        // tap would; the test expects that to pause playback.
        Notification notification = shadowOf(app.activity.getSystemService(NotificationManager.class)).getNotification(1001);
        NotificationCompat.getAction(notification, 2).actionIntent.send();
        Looping.until(() -> !app.service.isPlaying());
        app.settle();
        assertFalse(visualizer.getEnabled());
    }

    @Test
    public void lyricFollowsThePositionAndItsMenuOpensTheLyricScreens() {
        play("Paper Lanterns");
        // Waits for the lyric to load before seeking, or the current line could not be read.
        Looping.until(() -> ((LyricView) view(R.id.eq_lyric_view)).hasLyric());
        app.service.seekTo(25000);
        // A progress update is scheduled after the seek and run by settling so the lyric view
        // reads the new position; 25000 ms lies between 20 s and 40 s, hence the second line.
        player.scheduleProgressUpdate();
        app.settle();
        LyricView lyric = view(R.id.eq_lyric_view);
        assertEquals("second line", lyric.getCurrentText());
        assertEquals(View.VISIBLE, lyric.getVisibility());

        // A tap on the two lines opens the lyric panel; back closes it and leaves the player open.
        view(R.id.eq_two_lyric_view).performClick();
        assertEquals(View.VISIBLE, view(R.id.eq_lyric_panel).getVisibility());
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, view(R.id.eq_lyric_panel).getVisibility());
        assertTrue(MainActivity.panelExpanded);

        view(R.id.eq_lyric_more).performClick();
        app.settle();
        // Compose.click picks the menu entry by its visible text.
        Compose.click("Search lyrics for this song");
        Intent all = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(AllLyricActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("Paper Lanterns", all.getStringExtra("music_name"));

        view(R.id.eq_lyric_more).performClick();
        app.settle();
        Compose.click("Edit lyrics");
        Intent edit = shadowOf(app.activity).getNextStartedActivity();
        // The editor is built from the intent the menu started, so it edits this song's lyric;
        // after saving, only one line is left, at 1 s, which is current at 25 s in the view kept
        // from before.
        LyricEditorActivity editor = Robolectric.buildActivity(LyricEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.lyric_editor_text)).setText("[00:01.00]edited line");
        editor.findViewById(R.id.lyric_editor_save).performClick();
        app.settle();
        assertEquals("edited line", lyric.getCurrentText());
    }

    @Test
    public void songWithoutLyricShowsTheEmptyViewThatSearchesOnline() {
        play("Salt and Cedar");
        Looping.until(() -> view(R.id.eq_lyric_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.eq_lyric_view).getVisibility());

        LyricEmptyView empty = view(R.id.eq_lyric_empty);
        ((Button) empty.getChildAt(1)).performClick();
        Intent search = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getData().toString().contains("North%20Fields"));

        // A search in progress shows the loading view.
        VisualizerModes.getInstance().setCurrentSong("99");
        app.settle();
        assertEquals(View.VISIBLE, view(R.id.eq_lyric_loading).getVisibility());
        assertEquals(View.GONE, view(R.id.eq_lyric_empty).getVisibility());
    }

    @Test
    public void bandsMoveTheEqualizerOfThePlayingSession() {
        play("Paper Lanterns");
        EqVerticalSeekbar band1 = view(R.id.eq_band_1);
        // Off, the bands refuse touches.
        band1.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(app.activity.getString(R.string.eq_open_first), ShadowToast.getTextOfLatestToast());

        // Sets the level range before the switch turns the equalizer on.
        equalizer();
        view(R.id.eq_switch).performClick();
        assertTrue(EqSettings.getInstance().enabled);
        // Progress 2000 is stored as band level 5 and applied as 500 millibels, 5 dB, on the
        // effect; any manual move renames the preset to custom.
        drag(band1, 2000);

        assertEquals(5, VolumeController.getBandLevels(app.activity)[0]);
        assertEquals(500, equalizer().getBandLevel((short) 0));
        assertTrue(equalizer().getEnabled());
        assertEquals(app.activity.getString(R.string.eq_custom), ((TextView) view(R.id.eq_preset_name)).getText().toString());
    }

    @Test
    public void presetsApplyAStoredSetAndACustomOneKeepsItsValues() {
        play("Paper Lanterns");
        equalizer();
        view(R.id.eq_switch).performClick();

        ItemPickerFragment picker = openPicker();
        // Row 4 of the picker is the stored Rock preset, which sets band 1 to progress 2000, the
        // same 500 millibels as the drag test.
        App.clickRow(picker.requireView().findViewById(R.id.picker_list), 4);
        app.settle();
        assertEquals("Rock", ((TextView) view(R.id.eq_preset_name)).getText().toString());
        assertEquals(2000, ((EqVerticalSeekbar) view(R.id.eq_band_1)).getProgress());
        assertEquals(500, equalizer().getBandLevel((short) 0));

        // The picker's close button leads to the save dialog: empty and taken names are refused.
        picker.requireView().findViewById(R.id.toolbar_menu1).performClick();
        app.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.eq_dialog_input);
        // Each refused name only shows a toast, so the same dialog takes the next try.
        dialog.findViewById(R.id.eq_dialog_confirm).performClick();
        assertEquals(app.activity.getString(R.string.eq_preset_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Pop");
        dialog.findViewById(R.id.eq_dialog_confirm).performClick();
        assertEquals(app.activity.getString(R.string.eq_preset_exists), ShadowToast.getTextOfLatestToast());
        name.setText("Mine");
        dialog.findViewById(R.id.eq_dialog_confirm).performClick();
        app.settle();
        // The new preset is stored at index 5, after the presets already there.
        NamedItem mine = new PresetStore(app.activity).loadAll().get(5);
        assertEquals("Mine", mine.getName());
        assertEquals("Mine", ((TextView) view(R.id.eq_preset_name)).getText().toString());

        // Moving a band later leaves the saved preset as it was.
        drag(view(R.id.eq_band_2), 1000);
        assertEquals(app.activity.getString(R.string.eq_custom), ((TextView) view(R.id.eq_preset_name)).getText().toString());
        // The stored second band keeps the value 3 it was saved with, while the page shows the
        // drag.
        assertEquals(3, new PresetStore(app.activity).loadAll().get(5).getBands()[1]);
    }

    private ItemPickerFragment openPicker() {
        view(R.id.eq_preset_name).performClick();
        app.settle();
        // The picker is a child fragment of the player, tagged with its class's simple name, and
        // is laid out so its list has rows.
        ItemPickerFragment picker = (ItemPickerFragment) player.getChildFragmentManager()
                .findFragmentByTag(ItemPickerFragment.class.getSimpleName());
        App.layout(picker.getDialog().getWindow().getDecorView());
        return picker;
    }

    @Test
    public void videosOfTheQueuePlayInTheVideoPlayer() {
        play("Salt and Cedar");
        // Only another queue song is made a video first, so the icon staying hidden shows it
        // follows the current song alone.
        for (Object song : PlayerController.getQueue()) {
            if (((model.Song) song).getTitle().equals("Paper Lanterns")) {
                ((model.Song) song).setType(model.Song.TYPE_VIDEO);
            }
        }
        // refreshPlayer applies the current song to the page again.
        player.refreshPlayer();
        assertEquals(View.GONE, view(R.id.eq_video_icon).getVisibility());
        PlayerController.getCurrentSong().setType(model.Song.TYPE_VIDEO);
        player.refreshPlayer();
        assertEquals(View.VISIBLE, view(R.id.eq_video_icon).getVisibility());

        // The video player is given the whole queue, two items, with the current song as the one
        // shown.
        view(R.id.eq_video_icon).performClick();
        Intent video = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        PlayerUtils videos = PlayerUtils.getInstance(app.activity);
        assertEquals(2, videos.getMediaItems().size());
        assertEquals("Salt and Cedar", videos.getMediaInfo().getTitle());
    }

    @Test
    public void volumeKeysMoveTheStreamWhileThePanelIsOpen() {
        // Runs with the panel open from setUp and nothing playing.
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // onKeyDown returning true means the activity handled the key itself.
        assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);
    }
}
