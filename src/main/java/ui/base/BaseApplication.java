/*
 * Gives lifecycle components a main-thread Handler for posting work and a static reference to the
 * live instance, both set in onCreate. Posting replaces any pending copy of the same Runnable.
 * onDestroy clears the instance and drops everything still queued.
 */
package ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import core.LifecycleComponent;

import java.lang.ref.WeakReference;

public abstract class BaseApplication extends LifecycleComponent {
    private static BaseApplication instance;
    protected MainThreadHandler handler;

    private static class MainThreadHandler extends Handler {
        /**
         * Held weakly so that queued messages, which reference the handler, do not keep the
         * component reachable.
         */
        private WeakReference<BaseApplication> app;

        public MainThreadHandler(BaseApplication app) {
            super(Looper.getMainLooper());
            this.app = new WeakReference<>(app);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BaseApplication baseApplication = this.app.get();
        }
    }

    protected void postDelayedDefault(Runnable runnable) {
        postWithDelay(runnable, 300L);
    }

    /**
     * Before onCreate the handler is null and the runnable is silently dropped. Removing first
     * means repeated posts of one Runnable leave only the latest delay pending.
     */
    protected void postWithDelay(Runnable runnable, long j) {
        MainThreadHandler mainThreadHandler = this.handler;
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacks(runnable);
            this.handler.postDelayed(runnable, j);
        }
    }

    protected void runDelayed(Runnable runnable, long delay) {
        postWithDelay(runnable, delay);
    }

    protected void post(Runnable runnable) {
        postWithDelay(runnable, 0L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.handler = new MainThreadHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        MainThreadHandler mainThreadHandler = this.handler;
        if (mainThreadHandler != null) {
            // A null token removes every pending callback and message.
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
    }
}
