/*
 * Callbacks fired when an ad view is shown, hidden or attached.
 */
package app.ads;

import android.view.View;

public interface AdViewListener {
    void onAdHidden();

    void onAdShown();

    void onViewAttached(View view);
}
