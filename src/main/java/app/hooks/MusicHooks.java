/*
 * Static hook points holding one MusicCallback and one ContextIntProvider, each replaced by its
 * setter and consulted by notifyMusic and getValue. Setting null uninstalls a hook, after which
 * getValue yields 0 and notifyMusic does nothing.
 */
package app.hooks;

import android.content.Context;

import model.Song;

public final class MusicHooks {
    private static MusicCallback musicCallback;
    private static ContextIntProvider valueProvider;
    public static final MusicHooks INSTANCE = new MusicHooks();

    private MusicHooks() {
    }

    public static final int getValue(Context context) {
        // Reading the field once into a local keeps the null check and the call on the same object
        // even if a setter runs in between.
        ContextIntProvider provider = valueProvider;
        if (provider != null) {
            return provider.getValue(context);
        }
        return 0;
    }

    public static final void notifyMusic(Context context, Song music) {
        MusicCallback callback = musicCallback;
        if (callback != null) {
            callback.accept(context, music);
        }
    }

    public static final void setMusicCallback(MusicCallback callback) {
        musicCallback = callback;
    }

    public static final void setValueProvider(ContextIntProvider contextIntProvider) {
        valueProvider = contextIntProvider;
    }
}
