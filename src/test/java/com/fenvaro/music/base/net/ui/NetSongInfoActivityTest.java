/*
 * Checks the online song info screen against the music API started before each test by
 * MusicApi.start. open launches the screen from a host activity, builds it from the started intent
 * and waits until the loading layout is gone. That happens both when the server has the song and
 * when it does not. The tests cover the fetched title, lyric and style, the copy buttons,
 * recreation and the back button. They also cover the detail kept in SongDetailDbHelper for use
 * while the server is down, and a song the server lacks.
 */
package com.fenvaro.music.base.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import app.songdetail.SongDetailDbHelper;
import kx.music.equalizer.player.pro.R;
import model.Song;
import testing.Looping;
import testing.MusicApi;

/** The online song info screen, opened the way the song menu opens it, against the music API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetSongInfoActivityTest {
    /**
     * The lyric the server returns for s-1001; tv_lyric shows it unchanged, section tags and line
     * breaks included.
     */
    private static final String LYRICS = "[Verse]\nLanterns drifting on the water\nPaper boats and evening light\n[Chorus]\nHold the harbor, hold the night";
    /**
     * The style the server returns for s-1001, shown in tv_style and copied by iv_copy_style.
     */
    private static final String STYLE = "dreamy folk, acoustic guitar, warm female vocal";

    @Before
    public void setUp() throws IOException {
        MusicApi.start();
    }

    private static Song song(String songId) {
        Song song = new Song(0L, "Paper Lanterns", "The Harbor Lights", "", 0L, 201000L, "https://songs.example/s.mp3", 0L);
        // The id set here decides which detail the screen asks for: "s-1001" is known to the
        // server and "s-missing" is not.
        song.setSongId(songId);
        return song;
    }

    // Launches the screen from a host activity through NetSongInfoActivity.Companion.launch and
    // waits until the detail fetch is over.
    private static NetSongInfoActivity open(Song song) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NetSongInfoActivity.Companion.launch(host, song);
        Intent intent = shadowOf(host).getNextStartedActivity();
        NetSongInfoActivity activity = Robolectric.buildActivity(NetSongInfoActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.layout_loading);
        // The loading layout turning GONE marks the end of the fetch, whether or not it found a
        // detail.
        Looping.until(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSongWithTheLyricAndStyleFromTheServer() {
        NetSongInfoActivity activity = open(song("s-1001"));

        assertEquals("Paper Lanterns", text(activity, R.id.tv_title));
        assertEquals("The Harbor Lights", text(activity, R.id.tv_artist));
        assertEquals(LYRICS, text(activity, R.id.tv_lyric));
        assertEquals(STYLE, text(activity, R.id.tv_style));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_copy_lyric).getVisibility());
    }

    @Test
    public void copyButtonsPutStyleAndLyricOnTheClipboard() {
        NetSongInfoActivity activity = open(song("s-1001"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.iv_copy_style).performClick();
        assertEquals(STYLE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows the Copied toast. Each copy replaces the clip, so the second check
        // reads only the lyric.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_copy_lyric).performClick();
        assertEquals(LYRICS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void turningTheDeviceKeepsTheSong() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NetSongInfoActivity.Companion.launch(host, song("s-1001"));
        ActivityController<NetSongInfoActivity> controller =
                Robolectric.buildActivity(NetSongInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // recreate runs the same steps as turning the device. The title is checked right after,
        // with no wait, so the check does not depend on the fetch.
        controller.recreate();

        assertFalse(controller.get().isFinishing());
        assertEquals("Paper Lanterns", text(controller.get(), R.id.tv_title));
    }

    @Test
    public void backClosesTheScreen() {
        NetSongInfoActivity activity = open(song("s-1001"));

        activity.findViewById(R.id.iv_back).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailIsStoredAndReadBackWithoutTheServer() throws Exception {
        // The first visit fetches the detail and stores it under the song id; finishing the screen
        // leaves it in the database.
        open(song("s-1001")).finish();
        assertNotNull(new SongDetailDbHelper(RuntimeEnvironment.getApplication()).getSongDetail("s-1001"));

        // Inside down the API can't be reached, so the lyric and style here can only come from the
        // stored detail.
        MusicApi.down(() -> {
            NetSongInfoActivity activity = open(song("s-1001"));
            assertEquals(LYRICS, text(activity, R.id.tv_lyric));
            assertEquals(STYLE, text(activity, R.id.tv_style));
        });
    }

    @Test
    public void songTheServerDoesNotHaveLeavesStyleAndLyricEmpty() {
        NetSongInfoActivity activity = open(song("s-missing"));

        assertEquals("", text(activity, R.id.tv_lyric));
        assertEquals("", text(activity, R.id.tv_style));
        // With nothing to copy, the lyric copy button is hidden while the lyric card itself stays
        // shown, and no detail is stored for the id.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_copy_lyric).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_lyric).getVisibility());
        assertNull(new SongDetailDbHelper(RuntimeEnvironment.getApplication()).getSongDetail("s-missing"));
    }
}
