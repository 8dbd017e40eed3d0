package viewtree;

import android.view.View;
import android.view.ViewParent;

/**
 * Walks up a view tree.
 */
public final class ViewParents {
    private ViewParents() {
    }

    public static ViewParent getParent(View view) {
        return view.getParent();
    }
}
