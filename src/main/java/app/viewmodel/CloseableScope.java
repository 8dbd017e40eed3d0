package app.viewmodel;

import Hc.CoroutineScope;
import Hc.JobKt;

import db.CoroutineContext;

import nb.Intrinsics;

/**
 * A coroutine scope that is also AutoCloseable, so a CloseableStore can close it with its other
 * resources.
 */
public final class CloseableScope implements AutoCloseable, CoroutineScope {

    private final CoroutineContext context;

    public CloseableScope(CoroutineContext coroutineContext) {
        // The context must be non-null.
        Intrinsics.checkNotNullParameter(coroutineContext, "coroutineContext");
        this.context = coroutineContext;
    }

    @Override
    public void close() {
        JobKt.f(getCoroutineContext(), null, 1, null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.context;
    }
}
