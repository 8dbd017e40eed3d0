/*
 * Drives PreferencesActivity over a running test app with two songs, 40 and 15 seconds long. Each
 * change is checked in its preference row and in what the rest of the app reads back: stored
 * preferences, the main activity's views, the song loader, the lock screen and the headset
 * setting. setUp stores two flags before the app and the screen start, so each test begins from a
 * known checked state. Rows are tapped through the ListView adapter, and each tap is followed by a
 * looper idle so change listeners and posted work have run before the assertions.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.db.MusicListLoader;
import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.SharedPrefs;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.pro.R;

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

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The older settings screen: each row shows its stored value, and a change is stored and acted on
 * (lyric views, song lists, lock screen, headset buttons).
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class PreferencesPageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private App app;
    private PreferencesActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Ann", "One", 40);
        library.addSong("Short", "Bo", "One", 15);
        // Stored before the screen is built, so the lyric box starts unchecked and the headset box
        // starts checked; the first and last tests rely on both.
        SharedPrefs.put(context, "enable_lyric", false);
        SharedPrefs.put(context, "headset_next_previous", true);
        app = new App(library);
        screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Lets the work posted while the screen starts run before the list is read.
        Looping.idleFor(100);
        App.layout(screen);
        list = screen.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Taps the list row whose adapter item is this very preference object, matched by identity; a
     * preference that is not in the list is not tapped at all.
     */
    private void click(Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // The 100 ms idle lets the change listener, and anything it posts or broadcasts, run
        // before the caller checks the results.
        Looping.idleFor(100);
    }

    @Test
    public void lyricSwitchIsStoredAndShowsTheLyricViews() {
        CheckBoxPreference lyric = (CheckBoxPreference) screen.findPreference("enable_lyric");
        assertFalse(lyric.isChecked());
        click(lyric);
        assertTrue(lyric.isChecked());
        // The stored value must flip along with the box, and the main activity must show its lyric
        // and effect views in response.
        assertTrue((Boolean) SharedPrefs.get(context, "enable_lyric", false));
        assertEquals(View.VISIBLE, app.activity.oneLyricView.getVisibility());
        assertEquals(View.VISIBLE, app.activity.effectLayoutView.getVisibility());
        // removeAds is not among this screen's preferences.
        assertNull(screen.findPreference("removeAds"));
    }

    @Test
    public void trackFilterChangesWhichSongsTheListsShow() {
        ListPreference filter = (ListPreference) screen.findPreference("track_filter");
        // With the default 30 second filter, only the 40 s song of the 40 s and 15 s pair is
        // listed, so the count is one track.
        assertEquals("30 seconds", filter.getSummary().toString());
        assertEquals(1, MusicListLoader.getAllTracks(context).size());
        click(filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 in the dialog's choices is the 10 seconds entry; with it the 15 s song passes
        // too, so the count goes from 1 to 2 and the app-wide trackFilter holds 10.
        dialog.getListView().performItemClick(null, 1, 1);
        Looping.idleFor(100);
        assertEquals("10 seconds", filter.getSummary().toString());
        assertEquals(10, MyApplication.getInstance().trackFilter);
        assertEquals(2, MusicListLoader.getAllTracks(context).size());
    }

    @Test
    public void lockScreenRowTurnsTheLockScreenTextDark() {
        // Tapping the row flips the inverted color flag; a lock screen built afterwards reads it
        // and draws its title in black.
        click(screen.findPreference("lockscreen_inverted_color"));
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(context, LockScreenActivity.class)).setup().get();
        assertEquals(Color.BLACK, ((TextView) lock.findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void headsetRowShowsAndStoresTheHeadsetSetting() {
        // The headset row is a custom layout inside the list, so it is found by view id rather
        // than through a Preference.
        View row = list.findViewById(R.id.prefs_root_rl);
        CheckBox box = row.findViewById(R.id.prefs_cb);
        assertEquals(context.getString(R.string.headset_next_previous),
                ((TextView) row.findViewById(R.id.prefs_title)).getText().toString());
        // Checked because setUp stored headset_next_previous as true.
        assertTrue(box.isChecked());
        // Tapping anywhere on the row toggles the box, and tapping the box itself toggles it back;
        // both paths must reach EffectSettings.
        row.performClick();
        assertFalse(box.isChecked());
        // the media button handler reads the setting here
        assertFalse(EffectSettings.getInstance().isHeadsetControlEnabled());
        box.performClick();
        assertTrue(EffectSettings.getInstance().isHeadsetControlEnabled());

        // The tip icon opens a dialog, and its got button must dismiss it.
        row.findViewById(R.id.prefs_tip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_got_tv).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
