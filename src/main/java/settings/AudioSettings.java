/*
 * Keeps one shared speed and pitch, both 1 until load reads the saved values, which also default
 * to 1. setTempo changes the fields and saves both under play_speed and play_pitch.
 */
package settings;

import android.content.Context;

import app.musicplayer.support.SharedPrefs;

/**
 * Saved playback speed and pitch (1 is normal).
 */
public class AudioSettings {
    private static final AudioSettings instance = new AudioSettings();
    public float playSpeed = 1f;
    public float playPitch = 1f;

    public static AudioSettings getInstance() {
        return instance;
    }

    public void load(Context context) {
        playSpeed = (float) SharedPrefs.get(context, "play_speed", 1f);
        playPitch = (float) SharedPrefs.get(context, "play_pitch", 1f);
    }

    public void setTempo(Context context, float speed, float pitch) {
        // The fields change before the values are saved, so readers see the new values at once.
        playSpeed = speed;
        playPitch = pitch;
        SharedPrefs.put(context, "play_speed", speed);
        SharedPrefs.put(context, "play_pitch", pitch);
    }
}
