/*
 * Runnable that carries a source and timestamp captured at construction and forwards both to
 * AdRequestHandler.runDeferred when run.
 */
package app.ads;

import com.google.android.gms.internal.ads.mT;

final class DeferredCallback implements Runnable {
    private final mT source;
    private final Long timestamp;

    DeferredCallback(AdRequestHandler handler, mT source, Long timestamp) {
        this.source = source;
        this.timestamp = timestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdRequestHandler.runDeferred(this.source, this.timestamp);
    }
}
