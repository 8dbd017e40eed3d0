/*
 * Computes an int from a Context; MusicHooks.getValue calls it while it is installed.
 */
package app.hooks;

import android.content.Context;

public interface ContextIntProvider {
    int getValue(Context context);
}
