/*
 * Builds SettingsActivity while the test app runs with one song, and walks one test through its
 * duties in order. It toggles the lock screen preference in the hosted SettingsFragment, reacts to
 * a play state broadcast, closes on the menu button, and closes a second instance on the go-back
 * broadcast. The preference row is tapped at its position in the fragment's list adapter, like a
 * user tap, so the fragment's own listener stores the change. Each broadcast is followed by a
 * looper idle so the receivers have run before the checks.
 */
package kx.music.equalizer.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import app.fragment.SettingsFragment;
import app.mediasession.PlayerController;
import app.musicplayer.support.EffectSettings;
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

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The settings screen over the running app: it hosts the settings list, stores a change, follows
 * the play state and closes on the back button or the go-back broadcast.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private App app;

    @Before
    public void setUp() throws Exception {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Ann", "One", 40);
        app = new App(library);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    @Test
    public void theScreenStoresAChangeFollowsPlayAndCloses() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Looping.idleFor(100);
        App.layout(screen);
        SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.fl_setting);
        CheckBoxPreference lock = (CheckBoxPreference) settings.findPreference("enable_lockscreen");
        // The starting value is not assumed; the check only expects it inverted.
        boolean was = lock.isChecked();
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == lock) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        Looping.idleFor(100);
        // Reloading the settings from storage before asserting makes the check see the stored
        // value, not just one held in memory.
        EffectSettings.getInstance().load(context);
        assertEquals(!was, EffectSettings.getInstance().isLockscreenEnabled());

        View sweep = screen.findViewById(R.id.sl_sweepView);
        // The sweep view is checked after playback has really started and the play state broadcast
        // the screen listens for has been sent.
        PlayerController.playAt(0);
        Looping.until(() -> PlayerController.isPlaying());
        context.sendBroadcast(new Intent("kx.music.equalizer.player.pro.playstatechanged"));
        Looping.idleFor(100);
        assertEquals(View.VISIBLE, sweep.getVisibility());

        screen.findViewById(R.id.menu_btn).performClick();
        assertTrue(screen.isFinishing());

        // A fresh screen, which must stay open until the go-back broadcast reaches it.
        SettingsActivity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(other.isFinishing());
        context.sendBroadcast(new Intent("kx.music.equalizer.player.pro.gotoback"));
        Looping.idleFor(100);
        assertTrue(other.isFinishing());
    }
}
