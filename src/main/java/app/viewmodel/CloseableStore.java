/*
 * Keeps closeables under string keys and closes them when cleared. addCloseable stores under a key
 * and closes any value it replaces; once clear has run, each later add closes its argument at once
 * instead of storing it. Map access happens under lock, while the closed flag is volatile so the
 * check made before locking sees the write from clear.
 */
package app.viewmodel;

import kotlin.Unit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class CloseableStore {
    private final Set<AutoCloseable> closeables = new LinkedHashSet();
    private final Map<String, AutoCloseable> keyedCloseables = new LinkedHashMap();
    private final SyncLock lock = new SyncLock();
    private volatile boolean isClosed;

    public final void addCloseable(String key, AutoCloseable closeable) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(closeable, "closeable");
        // Fast path without the lock; the flag is read again inside the lock because clear may run
        // in between.
        if (this.isClosed) {
            closeQuietly(closeable);
            return;
        }
        AutoCloseable finalCloseable = null;
        synchronized (this.lock) {
            // Example: adding X then Y under "a" keeps Y and closes X; once closed, the new
            // closeable itself is the one closed.
            AutoCloseable oldCloseable = this.isClosed ? closeable : (AutoCloseable) this.keyedCloseables.put(key, closeable);

            finalCloseable = oldCloseable;
        }
        // The chosen closeable is closed after the lock is released.
        closeQuietly(finalCloseable);
    }

    public final void clear() {
        if (!this.isClosed) {
            // Set before taking the lock, so adds that start from here close their argument
            // instead of storing it.
            this.isClosed = true;

            synchronized (this.lock) {
                Iterator iterator = this.keyedCloseables.values().iterator();

                while (iterator.hasNext()) {
                    AutoCloseable closeable = (AutoCloseable) iterator.next();
                    closeQuietly(closeable);
                }

                iterator = this.closeables.iterator();

                while (iterator.hasNext()) {
                    AutoCloseable closeable = (AutoCloseable) iterator.next();
                    closeQuietly(closeable);
                }

                this.closeables.clear();
                Unit unit = Unit.INSTANCE;
            }

        }
    }

    public final AutoCloseable getCloseable(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.lock) {
            return (AutoCloseable) this.keyedCloseables.get(key);
        }
    }

    /**
     * Null is ignored; any exception from close is rethrown wrapped in RuntimeException, which
     * also ends a loop in clear at that closeable.
     */
    private final void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
