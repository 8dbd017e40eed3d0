/*
 * Builds the coroutine scope for view models, preferring the main dispatcher's immediate variant
 * and using an empty context when no main dispatcher is available.
 */
package app.viewmodel;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import kotlin.NotImplementedError;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class ScopeFactory {
    public static final CloseableScope createScope() {
        CoroutineContext context;
        try {
            context = Dispatchers.getMain().getImmediate();
        } catch (NotImplementedError | IllegalStateException unused) {
            // No main dispatcher available: fall back to an empty context
            context = EmptyCoroutineContext.INSTANCE;
        }
        // SupervisorJob keeps one failing child from cancelling its siblings and gives
        // CloseableScope.close a Job to cancel.
        return new CloseableScope(context.plus(SupervisorKt.SupervisorJob(null)));
    }
}
