package engine;

import android.os.Handler;
import android.os.Looper;

import render.HostCallback;
import render.VisualizerRenderer;

/**
 * Loads a renderer's resources on its own thread and tells the host when they are there.
 */
public class VisualizerLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VisualizerRenderer renderer;
    private final Thread thread;
    private volatile boolean active = true;

    public VisualizerLoader(VisualizerRenderer renderer, final HostCallback callback) {
        this.renderer = renderer;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.load();
                if (active) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (active) {
                                callback.onStateChanged();
                            }
                        }
                    });
                }
            }
        }, "VisualizerLoader");
        thread.start();
    }

    /**
     * Inactive, a load in progress is cancelled and the host is not told.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            renderer.cancelLoading();
        }
    }

    public void stop() {
        setActive(false);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops and waits for the loading thread to end.
     */
    public void destroy() {
        stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
