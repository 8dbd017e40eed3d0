/*
 * Wraps one ad manager initialization as a Callable so it can be handed to an executor; each call
 * re-runs initialize with the stored context.
 */
package app.ads;

import android.content.Context;

import java.util.concurrent.Callable;

final class AdInitializer implements Callable {
    private final AdManager manager;
    private final Context context;

    AdInitializer(AdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return this.manager.initialize(this.context, null);
    }
}
