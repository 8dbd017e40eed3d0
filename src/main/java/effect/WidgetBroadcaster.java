package effect;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import kx.music.equalizer.player.pro.R;

/**
 * The broadcasts by which the widgets switch the equalizer and the volume level (extra "enable")
 * and reset the level; each is the app's package name with its own suffix.
 */
public class WidgetBroadcaster {
    public static String getEqSwitchAction(Context context) {
        return context.getPackageName() + ".EQ_SWITCH";
    }

    public static String getVolumeSwitchAction(Context context) {
        return context.getPackageName() + ".VOLUME_SWITCH";
    }

    public static String getVolumeLevelResetAction(Context context) {
        return context.getPackageName() + ".VOLUME_LEVEL_RESET";
    }

    /** Number of equalizer bands on the sound-effect screens. */
    public static int bandCount() {
        return 5;
    }

    /** The bands' labels. */
    public static List<String> bandItems() {
        return Arrays.asList("60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz");
    }

    /** Names of the built-in presets 0 to 5. */
    public static int[] presetNameIds() {
        return new int[]{R.string.effect_preset_heavy_bass, R.string.effect_preset_surround, R.string.effect_preset_pop,
                R.string.effect_preset_concert, R.string.effect_preset_live, R.string.effect_preset_vocal};
    }

    /** Names of the loudness levels 0 to 6. */
    public static int[] secondaryNameIds() {
        return new int[]{R.string.effect_loudness_off, R.string.effect_loudness_1, R.string.effect_loudness_2,
                R.string.effect_loudness_3, R.string.effect_loudness_4, R.string.effect_loudness_5, R.string.effect_loudness_6};
    }

    public static String[] secondaryNames(Context context) {
        int[] ids = secondaryNameIds();
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = context.getString(ids[i]);
        }
        return names;
    }

    // Band gains in dB of the built-in presets.
    public static int[] presetGains0() {
        return new int[]{6, 4, 0, 0, 0};
    }

    public static int[] presetGains1() {
        return new int[]{3, 0, 0, 0, 3};
    }

    public static int[] presetGains2() {
        return new int[]{-1, 2, 5, 1, -2};
    }

    public static int[] presetGains3() {
        return new int[]{4, 2, -1, 2, 4};
    }

    public static int[] presetGains4() {
        return new int[]{4, 1, 2, 3, 3};
    }

    public static int[] presetGains5() {
        return new int[]{-2, 0, 4, 3, 0};
    }
}
