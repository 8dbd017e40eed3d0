/*
 * Robolectric tests that start parts of the app the way Android would and check what that startup
 * wiring produces. One test runs the startup content provider, sets up a plain activity and looks
 * in the captured log for a resume entry. The other launches the online song screen through its
 * companion launcher and clicks its create-similar button twice: first with no matching package
 * installed, then after a launchable one is registered with the shadow package manager. Both tests
 * share the application context, whose shadow records every activity that gets started.
 */
package app.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.startup.InitializationProvider;

import com.fenvaro.music.base.net.ui.NetSongInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import kx.music.equalizer.player.pro.R;
import model.Song;

/** What the start sets up: the usage callbacks of CollectOpenInit and the hooks of the online song screen. */
@RunWith(RobolectricTestRunner.class)
public class StartHooksTest {
    /**
     * The application Robolectric builds for each test. Its shadow collects the intents that
     * screens start, so the effect of each button click can be read back from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the song screen in two steps. A host activity calls the launcher, which only records
     * an intent. That intent is then used to build and set up the real screen, so the screen
     * receives whatever extras the launcher put in.
     */
    private NetSongInfoActivity openSong() {
        Song song = new Song(0L, "Paper Lanterns", "The Harbor Lights", "", 0L, 201000L, "https://songs.example/s.mp3", 0L);
        // Lyric and genre are set separately because the second test looks for both, together with
        // the title, in the payload sent to the other app.
        song.setLyrics("Lanterns drifting on the water");
        song.setGenre("Folk");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NetSongInfoActivity.Companion.launch(host, song);
        return Robolectric.buildActivity(NetSongInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void usageCallbacksSeeEachScreenResumed() {
        // The host starts the manifest's startup provider, as Android does before the first screen.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Setup drives the activity through resume, which is the moment the usage callbacks are
        // expected to log.
        Robolectric.buildActivity(Activity.class).setup();
        boolean resumed = false;
        // Every entry under the tag is ORed in, so the order and number of other messages don't
        // matter; one matching message is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            resumed |= item.msg.equals("resume Activity");
        }
        assertTrue(resumed);
    }

    @Test
    public void createSimilarIsTintedAndOpensTheAiAppOrItsStorePage() {
        NetSongInfoActivity screen = openSong();
        View button = screen.findViewById(R.id.btn_create_similar);
        // The expected colour is resolved from the same context as the screen's, so a change to
        // the accent colour moves both sides of the comparison.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), button.getBackgroundTintList().getDefaultColor());

        // Without the AI music app its store page opens.
        button.performClick();
        // With no package of that name installed, the click is expected to open the store's web
        // page for it as a VIEW intent.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=aimusicgenerator.aimusic.aisongs", store.getDataString());

        // With it, the app is asked to recreate the song from its lyric and style.
        PackageInfo ai = new PackageInfo();
        ai.packageName = "aimusicgenerator.aimusic.aisongs";
        // The package is installed and also given an activity with a MAIN/LAUNCHER filter, so it
        // has a launchable entry point and not just an entry in the package list.
        shadowOf(app.getPackageManager()).installPackage(ai);
        ComponentName main = new ComponentName(ai.packageName, ai.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // Double-brace initialisation makes an anonymous IntentFilter subclass, so the category
        // can be added inline.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        button.performClick();
        // The store intent was already taken off the shadow's queue above, so this call returns
        // the launch from the second click.
        Intent recreate = shadowOf(app).getNextStartedActivity();
        assertEquals("aimusicgenerator.aimusic.aisongs.ACTION_RECREATE", recreate.getAction());
        String lyricData = recreate.getStringExtra("lyricData");
        // The payload is checked with contains rather than equality, so key order and any extra
        // JSON fields don't fail the test; the message argument prints the whole payload on
        // failure.
        assertTrue(lyricData, lyricData.contains("\"lyrics\":\"Lanterns drifting on the water\"")
                && lyricData.contains("\"title\":\"Paper Lanterns\"") && lyricData.contains("\"style\":\"Folk\""));
    }
}
