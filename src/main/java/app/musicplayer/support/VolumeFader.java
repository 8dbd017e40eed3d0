package app.musicplayer.support;

import android.os.Handler;
import android.os.Looper;

/**
 * Fades the player volume in or out over about half a second, in steps on the main thread.
 */
public class VolumeFader {
    private static final int STEPS = 10;
    private static final long STEP_MS = 50;
    private static final VolumeFader instance = new VolumeFader();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface FadeCallback {
        void onVolumeChanged(float volume);

        void onFadeFinished();
    }

    public static VolumeFader getInstance() {
        return instance;
    }

    public void fadeIn(FadeCallback callback) {
        fade(callback, true);
    }

    public void fadeOut(FadeCallback callback) {
        fade(callback, false);
    }

    /**
     * Stops a fade in progress; its callback gets no more calls.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private void fade(FadeCallback callback, boolean in) {
        release();
        for (int step = 0; step <= STEPS; step++) {
            final float volume = in ? (float) step / STEPS : 1f - (float) step / STEPS;
            final boolean last = step == STEPS;
            handler.postDelayed(() -> {
                callback.onVolumeChanged(volume);
                if (last) {
                    callback.onFadeFinished();
                }
            }, step * STEP_MS);
        }
    }
}
