/*
 * Launches the app under Robolectric as a JUnit test that main runs directly. It installs three
 * songs, starts the MusicApi server and grants the storage and audio permissions. It follows
 * SplashActivity to MainActivity and starts MusicService from the intent MainActivity sent. After
 * the main looper has run, it prints every visible text, writes a 480 by 800 PNG to
 * target/screen.png, opens menu item 3 and prints the texts under main_content.
 */
package kx.music.equalizer.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.musicplayer8.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import kx.music.equalizer.player.pro.R;
import testing.MusicApi;
import testing.TestLibrary;

/**
 * The start command (not a test): runs the launcher under Robolectric with a small library of
 * made-up songs and the online music API stand-in, follows it to the main screen, prints the
 * texts the screen shows and writes a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void launch() throws Exception {
        // Songs are written under target, and the last argument is the length in seconds (95 is
        // 1:35).
        TestLibrary library = new TestLibrary(new File("target/run-library"));
        library.addSong("Morning Light", "The Walkers", "First Steps", 95);
        library.addSong("River Song", "Ana Lee", "Water", 120);
        library.addSong("Night Drive", "The Walkers", "First Steps", 80);
        library.install();
        // The online music comes from the music API stand-in on this machine.
        System.out.println("Music API stand-in: " + MusicApi.start().url());
        // With all three permissions granted before the splash starts, it goes straight on to the
        // main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the intent the splash started so MainActivity is built as the splash asked.
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        // Creates the service and delivers one start command with flags 0 and start id 1, as the
        // system would for the first start.
        Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
        // Fifty rounds of 100 ms give five seconds of looper time, and the short real sleeps give
        // work on other threads wall-clock time to finish and post back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView().getRootView();
        // With no real display, the decor view needs an explicit measure and layout at 480 by 800
        // before it can be drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The absolute path is printed so the picture can be found whatever the working directory.
        File picture = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture);

        // The menu's online music: the explore home from the stand-in.
        shadowOf(activity).clickMenuItem(3);
        // Three more seconds of looper time let the online page load, and the repeated measure and
        // layout give its new views a size before printing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Online music:");
        printTexts(activity.findViewById(R.id.main_content));
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, buttons included as TextView
     * subclasses. A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Turns off preinstrumented jars so Robolectric instruments the Android classes itself. Every
     * failure's trace is printed, and the exit code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
