/*
 * Connects a BackCallbackBase to a platform OnBackInvokedDispatcher: enabling registers one
 * platform callback at a fixed priority, and disabling unregisters it. That callback forwards back
 * events to the base class handlers, converting start and progress events through
 * BackEventConverter. Subclasses supply the dispatcher and the priority.
 */
package app.predictiveback;

import android.os.Build;
import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PredictiveBackCallback extends BackCallbackBase {
    /**
     * Built once in the constructor and reused, so the object that is unregistered is the same one
     * that was registered.
     */
    private final OnBackInvokedCallback callback;

    private final OnBackInvokedDispatcher dispatcher;
    private final int priority;
    /**
     * Tracks registration so that repeated setEnabled calls with the same value change nothing.
     */
    private boolean registered;

    /**
     * The marker is ignored; this constructor only delegates.
     */
    public PredictiveBackCallback(OnBackInvokedDispatcher dispatcher, int priority, DefaultConstructorMarker marker) {
        this(dispatcher, priority);
    }

    private final OnBackInvokedCallback createCallback() {
        // The animation callback goes to k_2.a, and the returned value is what gets stored and
        // registered.
        return androidx.appcompat.app.k_2.a(new OnBackAnimationCallback() {
            public void onBackCancelled() {
                PredictiveBackCallback.this.handleBackCancelled();
            }

            public void onBackInvoked() {
                PredictiveBackCallback.this.handleBackInvoked();
            }

            public void onBackProgressed(BackEvent backEvent) {
                PredictiveBackCallback.this.handleBackProgressed(BackEventConverter.fromBackEvent(backEvent));
            }

            public void onBackStarted(BackEvent backEvent) {
                PredictiveBackCallback.this.handleBackStarted(BackEventConverter.fromBackEvent(backEvent));
            }
        });
    }

    private static final void dispatchBackInvoked$lambda$0(PredictiveBackCallback predictiveBackCallback) {
        predictiveBackCallback.handleBackInvoked();
    }

    private final void updateRegistration(boolean enabled) {
        // Four cases: enabled while unregistered registers, disabled while registered unregisters,
        // and the other two return without any change.
        if (enabled && !this.registered) {
            this.dispatcher.registerOnBackInvokedCallback(this.priority, this.callback);
            this.registered = true;
        } else {
            if (enabled || !this.registered) {
                return;
            }
            this.dispatcher.unregisterOnBackInvokedCallback(this.callback);
            this.registered = false;
        }
    }

    @Override
    protected void setEnabled(boolean enabled) {
        updateRegistration(enabled);
    }

    private PredictiveBackCallback(OnBackInvokedDispatcher dispatcher, int priority) {
        this.dispatcher = dispatcher;
        this.priority = priority;
        // API 33 has no back animation callbacks, so only the invoke event is forwarded there
        this.callback = Build.VERSION.SDK_INT == 33
                ? () -> PredictiveBackCallback.dispatchBackInvoked$lambda$0(this)
                : createCallback();
    }
}
