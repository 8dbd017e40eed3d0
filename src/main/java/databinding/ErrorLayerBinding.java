package databinding;

import android.view.View;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the online lists' error layer (layout net_error): a message and a retry button.
 */
public final class ErrorLayerBinding {
    private final View root;
    public final View retryButton;

    private ErrorLayerBinding(View root) {
        this.root = root;
        retryButton = root.findViewById(R.id.net_retry);
    }

    public View getRoot() {
        return root;
    }

    public static ErrorLayerBinding bind(View root) {
        return new ErrorLayerBinding(root);
    }
}
