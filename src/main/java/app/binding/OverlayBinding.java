/*
 * Binds the overlay layout, whose root is a RelativeLayout, to its single required FrameLayout
 * child. inflate builds the layout from PlayerLayoutIds.overlay, attaches it to parent if asked,
 * and passes the root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OverlayBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final FrameLayout frameContainer;

    private OverlayBinding(RelativeLayout rootView, FrameLayout frameContainer) {
        this.rootView = rootView;
        this.frameContainer = frameContainer;
    }

    /**
     * With only one lookup, the missing-view check is a single early throw. The cast below
     * requires view to be a RelativeLayout.
     */
    public static OverlayBinding bind(View view) {
        int id = com.fenvaro.videoplayer.PlayerViewIds.frameContainer;
        FrameLayout frameContainer = ViewBindings.findChildViewById(view, id);
        if (frameContainer == null) {
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new OverlayBinding((RelativeLayout) view, frameContainer);
    }

    /**
     * parent must be non-null when attachToRoot is true. The layout is inflated unattached so that
     * bind receives the overlay root.
     */
    public static OverlayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View view = inflater.inflate(com.fenvaro.videoplayer.PlayerLayoutIds.overlay, parent, false);
        if (attachToRoot) parent.addView(view);
        return bind(view);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
