package databinding;

import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the online lists' loading layer (layout net_loading): a shimmer over placeholder rows.
 */
public final class LoadingLayerBinding {
    private final View root;
    public final ShimmerFrameLayout shimmer;

    private LoadingLayerBinding(View root) {
        this.root = root;
        shimmer = root.findViewById(R.id.net_shimmer);
    }

    public View getRoot() {
        return root;
    }

    public static LoadingLayerBinding bind(View root) {
        return new LoadingLayerBinding(root);
    }
}
