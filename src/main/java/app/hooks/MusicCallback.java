/*
 * Receives the Context and Song passed to MusicHooks.notifyMusic while installed there.
 */
package app.hooks;

import android.content.Context;

import model.Song;

public interface MusicCallback {
    void accept(Context context, Song song);
}
