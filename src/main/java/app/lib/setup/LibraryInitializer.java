/*
 * Loads five settings singletons in turn from the given context, each through its own load method.
 * It returns nothing, and no step uses another's result.
 */
package app.lib.setup;

import android.content.Context;

import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.PlayerSettings;
import app.musicplayer.support.SettingsStore;
import equalizer.EqSettings;
import settings.AudioSettings;

/**
 * Loads the saved player, effect, audio and sort settings at start.
 */
public class LibraryInitializer {
    public static void init(Context context) {
        PlayerSettings.getInstance().load(context);
        EffectSettings.getInstance().load(context);
        AudioSettings.getInstance().load(context);
        SettingsStore.getInstance().load(context);
        EqSettings.getInstance().load(context);
    }
}
