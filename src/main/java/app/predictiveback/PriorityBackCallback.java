/*
 * Predictive back callback that always registers at priority 1000000 on the given dispatcher,
 * passing null for the constructor marker.
 */
package app.predictiveback;

import android.window.OnBackInvokedDispatcher;

public final class PriorityBackCallback extends PredictiveBackCallback {
    public PriorityBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher) {
        super(onBackInvokedDispatcher, 1000000, null);
    }
}
