/*
 * Callbacks a renderer makes as playback starts, becomes ready, changes transport state, mute or
 * video size, completes or fails.
 */
package listener;

import state.TransportState;

/**
 * Events a renderer reports to its controller.
 */
public interface RendererListener {
    void onStart();

    void onMuteChanged(boolean muted);

    void onTransportStateChanged(TransportState transportState);

    void onCompletion();

    void onSizeChanged(int width, int height);

    void onReady();

    void onError(String errorMsg);
}
