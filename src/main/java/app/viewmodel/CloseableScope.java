/*
 * Coroutine scope over a fixed context that can be closed; close cancels the Job held in that
 * context, which stops the coroutines launched in the scope.
 */
package app.viewmodel;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public final class CloseableScope implements AutoCloseable, CoroutineScope {

    private final CoroutineContext context;

    public CloseableScope(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "coroutineContext");
        this.context = coroutineContext;
    }

    @Override
    public void close() {
        // If the context holds no Job this cancel has nothing to act on.
        JobKt.cancel(getCoroutineContext(), null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.context;
    }
}
