/*
 * Writes equalizer usage events to the debug log under the tag StatsLogger, each as an event name
 * followed by its values separated by spaces; nothing is stored or sent anywhere else.
 */
package effect;

import android.util.Log;

import java.util.Arrays;

/**
 * Usage events of the equalizer page; they go to the log.
 */
public class StatsLogger {
    private static final String TAG = "StatsLogger";

    public static void logEqToggle(boolean enabled) {
        Log.d(TAG, "eq_switch " + enabled);
    }

    /**
     * Arrays.toString writes the bands as "[6, 4, 0, 0, 0]", and a null array logs as "null".
     */
    public static void logBandPresetSelected(int[] bands) {
        Log.d(TAG, "eq_preset " + Arrays.toString(bands));
    }

    public static void logBassLevel(int level) {
        Log.d(TAG, "eq_bass " + level);
    }

    public static void logTrebleLevel(int level) {
        Log.d(TAG, "eq_treble " + level);
    }

    public static void logBandLevel(int band, int level) {
        Log.d(TAG, "eq_band " + band + " " + level);
    }

    public static void logVisualizerShown() {
        Log.d(TAG, "visualizer_shown");
    }

    public static void logVolumeLevel(int level) {
        Log.d(TAG, "eq_volume_level " + level);
    }
}
