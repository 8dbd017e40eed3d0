package app.viewmodel;

import Hc.Dispatchers;
import Hc.SupervisorKt;

import Za.NotImplementedError;

import db.CoroutineContext;
import db.EmptyCoroutineContext;

public abstract class ScopeFactory {
    /**
     * Each call returns a new scope; nothing is shared between calls.
     */
    public static final CloseableScope createScope() {
        CoroutineContext context;
        try {
            context = Dispatchers.c().V0();
        } catch (NotImplementedError | IllegalStateException unused) {
            // No main dispatcher available: fall back to an empty context
            context = EmptyCoroutineContext.INSTANCE;
        }
        // The same step runs whether the main or the empty context was chosen.
        return new CloseableScope(context.w(SupervisorKt.b(null, 1, null)));
    }
}
