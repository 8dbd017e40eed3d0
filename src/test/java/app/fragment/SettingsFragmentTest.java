/*
 * Checks the settings screen by adding SettingsFragment to a plain Activity on each call of open
 * and clicking its rows through the preference ListView. The app built by App runs alongside, so
 * its player and library react to the stored values. Settings are loaded from storage in setUp,
 * and results are read back from EffectSettings, PlayerSettings, MusicListLoader, started intents,
 * broadcasts and toasts. The update test serves list files from a temporary folder through a local
 * stub whose address goes into the update.server system property.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.db.MusicListLoader;
import app.mediasession.PlayerController;
import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.PlayerSettings;
import com.fenvaro.musicbase.activity.SuspensionPermissionActivity;
import com.fenvaro.musicplayer8.activity.LockScreenActivity;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.update.UpdateListStub;

import androidx.core.content.pm.PackageInfoCompat;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The settings screen hosted on a plain activity with the framework fragment manager, beside the
 * running app with three songs (one shorter than the default track filter of 30 s).
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * nextStarted and the broadcast checks read from this application's shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private App app;
    /**
     * Replaced on each open, so after a second open it refers to the newer activity.
     */
    private Activity host;

    @Before
    public void setUp() throws IOException {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Ann", "One", 40);
        library.addSong("Bravo", "Bob", "One", 50);
        library.addSong("Short", "Sam", "Two", 20);
        app = new App(library);
        // Loaded here so both singletons hold what is stored before any screen shows.
        EffectSettings.getInstance().load(context);
        PlayerSettings.getInstance().load(context);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    private SettingsFragment open() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        // commitNow attaches the fragment at once; the 100 ms of looper time and the layout then
        // let the list build the rows that click looks up.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        Looping.idleFor(100);
        App.layout(host);
        return settings;
    }

    /**
     * Clicks the preference's row in the screen's list.
     */
    private void click(SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the Preference object; a key with no row on screen
            // ends the test with an AssertionError.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Looping.idleFor(100);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private boolean checked(SettingsFragment settings, String key) {
        return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
    }

    private Intent nextStarted() {
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void togglesAreStoredAndReadBackByThePlayer() {
        SettingsFragment settings = open();
        String[] keys = {"enable_shake", "enable_swipe_back", "enable_vibration", "enable_visualizer",
                "enable_lyric", "enable_fade", "enable_lockscreen", "lockscreen_album"};
        // Each start value is kept so the flip check holds whatever was stored before.
        boolean[] was = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            was[i] = checked(settings, keys[i]);
            click(settings, keys[i]);
            assertEquals(keys[i], !was[i], checked(settings, keys[i]));
        }

        // Read again from storage as at start; a new screen shows the stored values.
        EffectSettings.getInstance().load(context);
        EffectSettings effects = EffectSettings.getInstance();
        // After the flips the first group ends on and the second off, so in store they started the
        // other way.
        assertTrue(effects.isShakeEnabled() && effects.isSwipeBackEnabled() && effects.isVibrationEnabled()
                && effects.isFadeEnabled() && effects.isLockscreenEnabled());
        assertFalse(effects.isVisualizerEnabled() || effects.isLyricEnabled() || effects.isLockscreenAlbumEnabled());
        SettingsFragment again = open();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], !was[i], checked(again, keys[i]));
        }

        // The player opens the lock screen when the screen turns off while it plays.
        PlayerController.playAt(0);
        Looping.until(() -> app.service.isPlaying());
        // Drains intents started earlier so the next one read is the one caused by the screen
        // turning off.
        while (nextStarted() != null) {
        }
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The lock screen was switched on above; 300 ms of looper time let the broadcast reach the
        // player.
        Looping.idleFor(300);
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void desktopLyricNeedsTheOverlayPermission() {
        SettingsFragment settings = open();
        // Without the overlay permission the click starts the permission activity with
        // permissionType 101 and leaves both the switch and the stored flag off.
        click(settings, "desktop_lyric");
        Intent permission = nextStarted();
        assertEquals(SuspensionPermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(101, permission.getIntExtra("permissionType", 0));
        assertFalse(PlayerSettings.getInstance().showLyric || checked(settings, "desktop_lyric"));

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted the same click turns it on, stores showLyric with lockLyric
        // off, and sends UPDATE_LYRIC_STATE as the latest broadcast.
        click(settings, "desktop_lyric");
        assertTrue(checked(settings, "desktop_lyric"));
        PlayerSettings.getInstance().load(context);
        assertTrue(PlayerSettings.getInstance().showLyric);
        assertFalse(PlayerSettings.getInstance().lockLyric);
        assertEquals("kx.music.equalizer.player.UPDATE_LYRIC_STATE",
                shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1).getAction());

        // A change made elsewhere shows when UPDATE_LYRIC_SWITCH arrives.
        PlayerSettings.getInstance().setShowLyric(context, false);
        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH"));
        Looping.idleFor(100);
        assertFalse(checked(settings, "desktop_lyric"));
    }

    @Test
    public void actionsOpenTheirScreens() {
        SettingsFragment settings = open();
        // No privacy options form is required here, so its entry is gone once the screen shows.
        assertNull(settings.findPreference("privacyOptionsForm"));

        click(settings, "share");
        Intent chooser = nextStarted();
        // Share goes through a chooser wrapping an ACTION_SEND intent that carries the app's share
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(kx.music.equalizer.player.pro.R.string.share_app_text),
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, "privacy_policy");
        Intent privacy = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(context.getString(kx.music.equalizer.player.pro.R.string.privacy_policy_url),
                privacy.getStringExtra("url"));

        click(settings, "feed_back");
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void checkUpdateReadsTheUpdateList() throws Exception {
        File root = temp.newFolder("updates");
        // The list lives under the served root at updatelistV2/<package name>.json.
        File list = new File(root, "updatelistV2/" + context.getPackageName() + ".json");
        list.getParentFile().mkdirs();
        // The installed version code is the baseline: one above it is newer, equal to it is up to
        // date.
        long installed = PackageInfoCompat.getLongVersionCode(
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        SettingsFragment settings = open();

        // The server is down: the user is told that the check failed.
        UpdateListStub server = UpdateListStub.start(root);
        System.setProperty("update.server", server.url());
        server.stop();
        click(settings, "check_update");
        Looping.until(() -> ShadowToast.showedToast(context.getString(kx.music.equalizer.player.pro.R.string.update_check_failed)));

        // A newer version opens the store page.
        server = UpdateListStub.start(root);
        System.setProperty("update.server", server.url());
        serve(list, installed + 1, 1_700_000_000_000L);
        click(settings, "check_update");
        Looping.until(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                nextStarted().getDataString());

        // A newer list with the installed version opens nothing and tells the user.
        serve(list, installed, 1_700_000_060_000L);
        click(settings, "check_update");
        Looping.until(() -> ShadowToast.showedToast(context.getString(kx.music.equalizer.player.pro.R.string.update_up_to_date)));
        assertNull(nextStarted());

        // A list changed without a newer time is not fetched again: the cached list is read.
        ShadowToast.reset();
        // Version installed+2 with the same time as before still reads as up to date, which shows
        // the cached list was used.
        serve(list, installed + 2, 1_700_000_060_000L);
        click(settings, "check_update");
        Looping.until(() -> ShadowToast.showedToast(context.getString(kx.music.equalizer.player.pro.R.string.update_up_to_date)));
        assertNull(nextStarted());
        server.stop();
        System.clearProperty("update.server");
    }

    private static void serve(File list, long versionCode, long time) throws IOException {
        // Writes JSON with only a version code and sets the file's modified time; the callers'
        // times are milliseconds one minute apart.
        Files.write(list.toPath(), ("{\"versionCode\": " + versionCode + "}").getBytes(StandardCharsets.UTF_8));
        list.setLastModified(time);
    }

    @Test
    public void trackFilterChangesWhichSongsTheLibraryLists() {
        // Only the 40 s and 50 s songs are listed; Short, at 20 s, is under the filter.
        assertEquals(2, MusicListLoader.getAllTracks(context).size());
        SettingsFragment settings = open();
        click(settings, "track_filter");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with row 3 checked, the filter in use.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        // Choosing row 0 closes the dialog, and the library then lists all three songs, Short
        // included.
        dialog.getListView().performItemClick(null, 0, 0);
        Looping.idleFor(100);
        assertFalse(dialog.isShowing());
        assertEquals(3, MusicListLoader.getAllTracks(context).size());
    }
}
