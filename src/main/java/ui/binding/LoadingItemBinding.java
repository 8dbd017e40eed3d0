/*
 * Inflates layout item_loading for a list row and keeps the LoadingView found by id loading_view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.music.base.net.view.LoadingView;

import kx.music.equalizer.player.pro.R;

/**
 * The row shown while online results load (layout item_loading).
 */
public final class LoadingItemBinding {
    private final View root;
    public final LoadingView loadingView;

    private LoadingItemBinding(View root) {
        this.root = root;
        loadingView = root.findViewById(R.id.loading_view);
    }

    public static LoadingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The row is inflated detached with parent's layout params, and it is added to parent only
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.item_loading, parent, false);
        if (attachToParent) parent.addView(root);
        return new LoadingItemBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
