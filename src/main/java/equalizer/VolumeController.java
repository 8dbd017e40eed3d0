/*
 * Reads and writes the equalizer levels in SharedPrefs under eq_ keys, and each setter calls
 * EqSettings.apply so the new value reaches the playing session at once. The band levels are kept
 * as one string made by PresetStore.joinBands, and "0,0,0,0,0" is used when none is saved. These
 * getters are what EqSettings reloads on each apply.
 */
package equalizer;

import android.content.Context;

import app.musicplayer.support.SharedPrefs;
import preset.PresetStore;

/**
 * The stored equalizer levels: volume level 0 to 6, bass, treble and virtualizer 0 to 1000, and the band levels
 * in dB; each change goes on the playing session at once.
 */
public class VolumeController {

    public static int getVolumeLevel(Context context) {
        return (int) SharedPrefs.get(context, "eq_volume_level", 0);
    }

    public static void setVolumeLevel(Context context, int level) {
        SharedPrefs.put(context, "eq_volume_level", level);
        // Each setter writes first and applies second, because apply reloads all levels from
        // storage; the reverse order would put the old value on the session.
        EqSettings.getInstance().apply(context);
    }

    public static int getBassLevel(Context context) {
        return (int) SharedPrefs.get(context, "eq_bass", 0);
    }

    public static void saveBassLevel(Context context, int level) {
        SharedPrefs.put(context, "eq_bass", level);
        EqSettings.getInstance().apply(context);
    }

    public static int getTrebleLevel(Context context) {
        return (int) SharedPrefs.get(context, "eq_treble", 0);
    }

    public static void saveTrebleLevel(Context context, int level) {
        SharedPrefs.put(context, "eq_treble", level);
        EqSettings.getInstance().apply(context);
    }

    public static int[] getBandLevels(Context context) {
        return PresetStore.parseBands((String) SharedPrefs.get(context, "eq_bands", "0,0,0,0,0"));
    }

    public static void saveBandLevels(Context context, int[] bands) {
        SharedPrefs.put(context, "eq_bands", PresetStore.joinBands(bands));
        EqSettings.getInstance().apply(context);
    }

    public static int loadVirtualizer(Context context) {
        return (int) SharedPrefs.get(context, "eq_virtualizer", 0);
    }

    public static void saveVirtualizer(Context context, int level) {
        SharedPrefs.put(context, "eq_virtualizer", level);
        EqSettings.getInstance().apply(context);
    }
}
