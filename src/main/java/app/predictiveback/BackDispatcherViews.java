/*
 * Stores a BackEventListener as a view tag and finds the nearest one by walking from a view up
 * through its parents.
 */
package app.predictiveback;

import android.view.View;
import android.view.ViewParent;

import viewtree.ViewParents;

public abstract class BackDispatcherViews {
    public static final BackEventListener findDispatcher(View view) {
        View current = view;
        // Each step reads the tag under BackTagIds.tagKey and skips tags of other types; the walk
        // stops at the first parent that is not a View and returns null.
        while (current != null) {
            Object tag = current.getTag(BackTagIds.tagKey);
            BackEventListener listener = tag instanceof BackEventListener ? (BackEventListener) tag : null;
            if (listener != null) {
                return listener;
            }
            ViewParent parent = ViewParents.getParent(current);
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public static final void setDispatcher(View view, BackEventListener listener) {
        // Passing null clears the tag, so lookups from this view continue on to its ancestors.
        view.setTag(BackTagIds.tagKey, listener);
    }
}
