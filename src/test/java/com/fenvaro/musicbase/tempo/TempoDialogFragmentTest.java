/*
 * Checks that the tempo dialog changes the speed and pitch of the song being played, stores them,
 * and resets both. A shadow MediaPlayer records the last PlaybackParams it was given, so the test
 * can read what the dialog sent to the player. The test plays a song and opens the dialog over the
 * main activity. It then moves the two seek bars with arrow-key presses, reads the params and the
 * reloaded AudioSettings, and clicks reset. AudioSettings is loaded in setUp, so the dialog starts
 * from stored values.
 */
package com.fenvaro.musicbase.tempo;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.io.IOException;

import app.mediasession.PlayerController;
import kx.music.equalizer.player.pro.R;
import settings.AudioSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The tempo dialog over the main screen while a song plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TempoDialogFragmentTest.ShadowTempoMediaPlayer.class)
public class TempoDialogFragmentTest {
    /**
     * Robolectric's MediaPlayer, which also keeps the last playback params it was given.
     */
    @Implements(MediaPlayer.class)
    public static class ShadowTempoMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so it is shared by every player instance and every test in the run. It holds
         * whatever params were set most recently.
         */
        static PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams playbackParams) {
            // Only records the params; no real playback speed or pitch is applied.
            params = playbackParams;
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;

    @Before
    public void setUp() throws IOException {
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Alpha", "Ann", "One", 40);
        app = new App(library);
        AudioSettings.getInstance().load(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Each call sends one key-down per step, so the bar moves by its key increment once per press.
     */
    private static void press(SeekBar bar, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    @Test
    public void tempoChangesThePlayingSongsSpeedAndPitchAndIsStored() {
        PlayerController.playAt(0);
        Looping.until(() -> app.service.isPlaying());
        TempoDialogFragment tempo = TempoDialogFragment.newInstance();
        tempo.show(app.activity.getSupportFragmentManager(), "TempoDialogFragment");
        // Lets the dialog attach and inflate, so requireView finds the bars.
        app.settle();
        SeekBar speed = tempo.requireView().findViewById(R.id.tempo_speed_bar);
        SeekBar pitch = tempo.requireView().findViewById(R.id.tempo_pitch_bar);

        // One key step is 1 of 30, i.e. 0.05.
        press(speed, KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        // Starting from 1, ten steps of 0.05 give speed 1 + 0.5 = 1.5, and four steps down give
        // pitch 1 − 0.2 = 0.8.
        press(pitch, KeyEvent.KEYCODE_DPAD_LEFT, 4);
        // Gives the dialog's posted updates time to reach the player before the params are read.
        Looping.idleFor(100);
        assertEquals(1.5f, ShadowTempoMediaPlayer.params.getSpeed(), 0.001f);
        assertEquals(0.8f, ShadowTempoMediaPlayer.params.getPitch(), 0.001f);
        // Reloading from storage shows the values were persisted, not only held in memory.
        AudioSettings.getInstance().load(RuntimeEnvironment.getApplication());
        assertEquals(1.5f, AudioSettings.getInstance().playSpeed, 0.001f);
        assertEquals(0.8f, AudioSettings.getInstance().playPitch, 0.001f);

        // Reset is checked with no idling, so its values must reach the player and the settings at
        // once.
        tempo.requireView().findViewById(R.id.tempo_reset).performClick();
        assertEquals(1f, ShadowTempoMediaPlayer.params.getSpeed(), 0.001f);
        assertEquals(1f, ShadowTempoMediaPlayer.params.getPitch(), 0.001f);
        assertEquals(1f, AudioSettings.getInstance().playSpeed, 0.001f);
    }
}
