/*
 * Turns start timestamps into elapsed milliseconds and reports them through the owner's reporter,
 * either as an error with a message or as a plain latency.
 */
package app.ads;

import com.google.android.gms.internal.ads.Nj0;

import java.util.Objects;

final class TimingCallback implements Nj0 {
    final AdManager owner;

    TimingCallback(AdManager manager) {
        Objects.requireNonNull(manager);
        this.owner = manager;
    }

    @Override
    public final void a(int i, long startTime, String message) {
        // For example, a start 250 ms before now gives an elapsed time of 250.
        long elapsed = System.currentTimeMillis() - startTime;
        this.owner.getReporter().recordError(i, elapsed, message);
    }

    @Override
    public final void b(int i, long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        this.owner.getReporter().recordLatency(i, elapsed);
    }
}
