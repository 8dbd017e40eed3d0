/*
 * Inflates layout activity_net_frame into a detached view and keeps only that root, which getRoot
 * returns.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import kx.music.equalizer.player.pro.R;

/**
 * The online screens' frame (layout activity_net_frame): one container for their fragment.
 */
public final class ActivitySearchBinding {
    private final View root;

    private ActivitySearchBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public static ActivitySearchBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the caller must add getRoot() to a window or parent
        // itself.
        return new ActivitySearchBinding(inflater.inflate(R.layout.activity_net_frame, null, false));
    }
}
