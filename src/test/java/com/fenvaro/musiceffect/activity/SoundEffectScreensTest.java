/*
 * Exercises the sound-effect screens against a playing service. Equalizer, virtualizer and
 * bass-boost changes must land on the live effect objects that EqSettings holds, be stored through
 * VolumeController and PresetStore, and be broadcast. setUp clears the SettingsStore singleton,
 * starts playback so the effects exist, and writes a level range into the equalizer. Each test
 * opens a screen with the "useAdjust" extra and lays it out. It then clicks, touches or picks
 * popup rows, and reads back the effect fields through reflection together with the stored levels.
 * open, sent, touch and popup are the shared helpers that every test goes through.
 */
package com.fenvaro.musiceffect.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiceffect.view.EffectArcSeekbar;
import com.fenvaro.musiceffect.view.EffectVerticalSeekbar;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.mediasession.PlayerController;
import equalizer.EqSettings;
import equalizer.VolumeController;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.MyItemSeekBar;
import named.NamedItem;
import preset.PresetStore;
import util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The sound-effect screens over the playing service: they put the effects on its audio session.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;
    /**
     * The application that broadcasts are sent on and settings are stored under, used to read both
     * back.
     */
    private Application context;

    @Before
    public void setUp() throws IOException {
        // The singleton is cleared so a preset index or adjust flag stored by an earlier test
        // cannot leak into this one.
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Paper Lanterns", "Harbor Lights", "One", 60);
        app = new App(library);
        context = app.activity.getApplication();
        // Playback must start first, because the equalizer and the other effects fetched below
        // only exist once the service plays.
        PlayerController.playAt(0);
        Looping.until(() -> app.service.isPlaying());
        // The level range a device gives, -15 to 15 dB.
        byte[] range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array();
        // The two shorts are written as raw bytes on the equalizer through AudioEffect's hidden
        // setParameter. Native byte order matches how the effect reads its parameter bytes.
        ReflectionHelpers.callInstanceMethod(AudioEffect.class, effect("equalizer"), "setParameter",
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(byte[].class, range));
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Reads a private field of the EqSettings singleton by name. The generic return lets each
     * caller cast to Equalizer, Virtualizer or BassBoost.
     */
    private static <T> T effect(String name) {
        return ReflectionHelpers.getField(EqSettings.getInstance(), name);
    }

    /**
     * The "useAdjust" extra picks between the two modes the tests use. Layout runs afterwards so
     * views have sizes that clicks and touch coordinates can act on.
     */
    private <T extends android.app.Activity> T open(Class<T> screen, boolean adjust) {
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("useAdjust", adjust)).setup().get();
        App.layout(activity);
        return activity;
    }

    private boolean sent(String action, boolean enable) {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            // The fallback is the opposite of the wanted value, so a broadcast without an "enable"
            // extra never counts as a match.
            if (action.equals(intent.getAction()) && intent.getBooleanExtra("enable", !enable) == enable) {
                return true;
            }
        }
        return false;
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event is followed by a 10 ms idle, so handlers the view posts run before the next
        // assertion.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Looping.idleFor(10);
    }

    /** The popup window on top, laid out. */
    private static View popup() {
        // Takes the most recently shown popup; callers open it just before, so it is the one they
        // mean.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        App.layout(window.getContentView());
        return window.getContentView();
    }

    @Test
    public void presetsAndSwitchPutTheEffectsOnTheSessionAndComeBack() {
        SoundEffectActivity screen = open(SoundEffectActivity.class, true);
        SwitchCompat effectSwitch = screen.findViewById(R.id.effect_switch);
        // The switch starts off, so one click turns the effects on.
        effectSwitch.performClick();
        Looping.idleFor(10);
        assertTrue(EqSettings.getInstance().enabled);
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
        // The change is also broadcast under the package name plus ".EQ_SWITCH", with "enable" set
        // to true.
        assertTrue(sent(context.getPackageName() + ".EQ_SWITCH", true));

        // Surround: its gains, no bass, virtualizer 900.
        App.clickRow(screen.findViewById(R.id.effect_preset_list), 1);
        Looping.idleFor(10);
        // Stored levels are whole units; the session gets them scaled by 100, so band 0's stored 3
        // reads back as 300.
        assertArrayEquals(new int[]{3, 0, 0, 0, 3}, VolumeController.getBandLevels(context));
        assertEquals(900, VolumeController.loadVirtualizer(context));
        assertEquals(300, ((Equalizer) effect("equalizer")).getBandLevel((short) 0));
        assertEquals(900, ((Virtualizer) effect("virtualizer")).getRoundedStrength());
        assertEquals("Surround", ((TextView) screen.findViewById(R.id.effect_status)).getText().toString());

        // The next start shows the stored state.
        SoundEffectActivity again = open(SoundEffectActivity.class, true);
        assertTrue(((SwitchCompat) again.findViewById(R.id.effect_switch)).isChecked());
        assertEquals("Surround", ((TextView) again.findViewById(R.id.effect_status)).getText().toString());
        RecyclerView list = again.findViewById(R.id.effect_preset_list);
        // The preset chosen earlier, row 1, comes back selected.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());

        // Off: the effects leave the session, no preset is marked, the name stays.
        again.findViewById(R.id.effect_switch).performClick();
        Looping.idleFor(10);
        assertFalse(EqSettings.getInstance().enabled);
        assertFalse(((Equalizer) effect("equalizer")).getEnabled());
        assertFalse(((Virtualizer) effect("virtualizer")).getEnabled());
        assertTrue(sent(context.getPackageName() + ".EQ_SWITCH", false));
        // Switching off clears the preset row's selection but leaves the status name as it was.
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertEquals("Surround", ((TextView) again.findViewById(R.id.effect_status)).getText().toString());

        // The adjust button opens the adjust screen.
        again.findViewById(R.id.effect_adjust_button).performClick();
        // Only the started intent is checked; the adjust screen itself is not built.
        assertEquals(EffectAdjustActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void basicModePutsTheChosenPresetOnTheSessionAndOffTurnsItOff() {
        // Opened without adjust mode, picking a row applies that preset's gains directly.
        SoundEffectActivity screen = open(SoundEffectActivity.class, false);
        // Pop: its gains go on the session.
        App.clickRow(screen.findViewById(R.id.effect_preset_list), 2);
        Looping.idleFor(10);
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
        // Pop's first band is −100 and its third is 500 on the session, i.e. stored levels of −1
        // and 5.
        assertEquals(-100, ((Equalizer) effect("equalizer")).getBandLevel((short) 0));
        assertEquals(500, ((Equalizer) effect("equalizer")).getBandLevel((short) 2));

        // The same switch then turns the equalizer off on the session.
        screen.findViewById(R.id.effect_switch).performClick();
        Looping.idleFor(10);
        assertFalse(((Equalizer) effect("equalizer")).getEnabled());
    }

    @Test
    public void adjustScreenAppliesSavesRenamesAndRemovesPresets() {
        // Adjust mode is switched on in the store before the adjust screen opens, so it starts
        // from that state.
        SettingsStore.getInstance().setAdjustOn(context, true);
        EffectAdjustActivity screen = open(EffectAdjustActivity.class, false);
        TextView label = screen.findViewById(R.id.effect_preset_label);
        assertEquals("Normal", label.getText().toString());

        label.performClick();
        // The popup's first child holds one row per built-in preset; five rows means nothing saved
        // yet.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup()).getChildAt(0);
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(4).performClick();
        Looping.idleFor(10);
        assertEquals("Rock", label.getText().toString());
        // Row 4 is Rock. Its stored first band of 5 lands on the session as 500.
        assertArrayEquals(new int[]{5, 3, -1, 3, 5}, VolumeController.getBandLevels(context));
        assertEquals(500, ((Equalizer) effect("equalizer")).getBandLevel((short) 0));

        // A custom set (from the stored one) offers saving; a taken name is refused.
        VolumeController.saveBandLevels(context, new int[]{1, 2, 3, 4, 5});
        screen = open(EffectAdjustActivity.class, false);
        label = screen.findViewById(R.id.effect_preset_label);
        assertEquals(context.getString(R.string.effect_custom), label.getText().toString());
        label.performClick();
        rows = (ViewGroup) ((ViewGroup) popup()).getChildAt(0);
        rows.getChildAt(5).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eq_dialog_input)).setText("Rock");
        dialog.findViewById(R.id.eq_dialog_confirm).performClick();
        assertEquals(context.getString(R.string.eq_preset_exists), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.eq_dialog_input)).setText("Mine");
        dialog.findViewById(R.id.eq_dialog_confirm).performClick();
        assertEquals("Mine", label.getText().toString());
        // The saved preset is appended after the five built-ins at index 5 and keeps the stored
        // bands.
        NamedItem mine = new PresetStore(context).loadAll().get(5);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, mine.getBands());

        // Its edit button renames it, then deletes it; the label follows.
        label.performClick();
        rows = (ViewGroup) ((ViewGroup) popup()).getChildAt(0);
        // Each saved row has its own edit button, which opens the same name dialog with a delete
        // button.
        rows.getChildAt(5).findViewById(R.id.effect_saved_edit).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eq_dialog_input)).setText("Evening");
        dialog.findViewById(R.id.eq_dialog_confirm).performClick();
        assertEquals("Evening", label.getText().toString());
        assertEquals("Evening", new PresetStore(context).loadAll().get(5).getName());
        label.performClick();
        rows = (ViewGroup) ((ViewGroup) popup()).getChildAt(0);
        rows.getChildAt(5).findViewById(R.id.effect_saved_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.eq_dialog_delete).performClick();
        // Deleting the preset in use returns the label to custom, and the store is back to the
        // five built-ins.
        assertEquals(context.getString(R.string.effect_custom), label.getText().toString());
        assertEquals(5, new PresetStore(context).loadAll().size());

        // A loudness level raises the bands, but not while the music is muted; the widgets' reset
        // puts the label back to off.
        TextView loudness = screen.findViewById(R.id.effect_secondary_label);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With the music stream at volume 0, choosing a loudness item only shows the muted toast.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        loudness.performClick();
        ((ListView) popup()).performItemClick(null, 2, 2);
        assertEquals(context.getString(R.string.effect_volume_muted), ShadowToast.getTextOfLatestToast());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        loudness.performClick();
        ((ListView) popup()).performItemClick(null, 2, 2);
        Looping.idleFor(10);
        assertEquals(2, VolumeController.getVolumeLevel(context));
        // Level 2 on top of the stored first band of 1 gives 3, read from the session as 300.
        assertEquals(300, ((Equalizer) effect("equalizer")).getBandLevel((short) 0));
        assertEquals("Loudness +2", loudness.getText().toString());
        // The reset broadcast uses the package name plus ".VOLUME_LEVEL_RESET"; the screen's
        // receiver puts the label back to off.
        screen.sendBroadcast(new Intent(context.getPackageName() + ".VOLUME_LEVEL_RESET"));
        Looping.idleFor(10);
        assertEquals("Loudness off", loudness.getText().toString());
    }

    @Test
    public void slidersReportTheirValuesAndTheSessionFollows() {
        EffectAdjustActivity screen = open(EffectAdjustActivity.class, false);
        RecyclerView bands = screen.findViewById(R.id.effect_band_list);
        // The first child of the band list is band 0's vertical bar.
        EffectVerticalSeekbar band = (EffectVerticalSeekbar) bands.getChildAt(0);
        // Off, the bands and knobs only warn.
        touch(band, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(context.getString(R.string.effect_enable_first), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.effect_switch).performClick();
        Looping.idleFor(10);
        // Switching on rebinds the bands, so the screen is laid out again and the bar fetched
        // again below.
        App.layout(screen);
        assertTrue(EqSettings.getInstance().enabled);
        band = (EffectVerticalSeekbar) bands.getChildAt(0);
        // Progress 1500 is the middle, where band 0's level of 0 sits.
        assertEquals(1500, band.getProgress());
        // The bar is drawn to a bitmap before its thumbY field is read, so the touch lands on the
        // thumb.
        band.draw(new Canvas(Bitmap.createBitmap(band.getWidth(), band.getHeight(), Bitmap.Config.ARGB_8888)));
        int thumb = ReflectionHelpers.getField(band, "thumbY");
        touch(band, MotionEvent.ACTION_DOWN, 10, thumb);
        // Up by a fifth of the height: +20 %, progress 2100, 6 dB, on the session before it is stored.
        touch(band, MotionEvent.ACTION_MOVE, 10, thumb - band.getHeight() / 5f);
        assertEquals(2100, band.getProgress());
        assertEquals(600, ((Equalizer) effect("equalizer")).getBandLevel((short) 0));
        // While dragging, 2100 − 1500 = 600 is already on the session, but storage still holds 0.
        assertEquals(0, VolumeController.getBandLevels(context)[0]);
        touch(band, MotionEvent.ACTION_UP, 10, thumb - band.getHeight() / 5f);
        // Only lifting the finger stores the level, 600 / 100 = 6, and drops the preset choice to
        // −1.
        assertEquals(6, VolumeController.getBandLevels(context)[0]);
        assertEquals(-1, SettingsStore.getInstance().presetIndex);

        // The top of the bass knob is half way.
        EffectArcSeekbar bass = screen.findViewById(R.id.effect_bass);
        // Progress and session change on touch-down, but the stored bass level stays 0 until the
        // finger lifts.
        touch(bass, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, 0);
        assertEquals(500, bass.getProgress());
        assertEquals(500, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(0, VolumeController.getBassLevel(context));
        // Its right end is full.
        touch(bass, MotionEvent.ACTION_MOVE, bass.getWidth() / 2f + 100, bass.getHeight() / 2f + 100);
        touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f + 100, bass.getHeight() / 2f + 100);
        // The finger lifts at the knob's right end, storing the full 1000.
        assertEquals(1000, VolumeController.getBassLevel(context));

        // The vertical item bar sets its progress from the touch's height.
        MyItemSeekBar item = new MyItemSeekBar(screen, null, 0);
        // The listener stores −2 for user changes, so 75 below shows the change arrived with
        // fromUser false.
        int[] reported = {-1};
        item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                reported[0] = fromUser ? -2 : progress;
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        item.layout(0, 0, 40, 200);
        touch(item, MotionEvent.ACTION_DOWN, 20, 50);
        // The touch is 50 from the top of 200, so 150 / 200 of the default max of 100 gives 75.
        assertEquals(75, item.getProgress());
        assertEquals(75, reported[0]);
    }
}
