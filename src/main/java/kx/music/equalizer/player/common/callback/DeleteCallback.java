package kx.music.equalizer.player.common.callback;

/**
 * Told whether a delete confirmation was accepted or cancelled.
 */
public interface DeleteCallback {
    void onDeleted();

    void onCancelled();
}
