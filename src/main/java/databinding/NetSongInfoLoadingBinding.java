/*
 * Wraps an already inflated net_song_info_loading view and finds its LoadingView once. bind,
 * rather than inflate, is used because the layer is included in net_song_info.
 */
package databinding;

import android.view.View;

import com.fenvaro.music.base.net.view.LoadingView;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the loading layer over the online song info (layout net_song_info_loading).
 */
public final class NetSongInfoLoadingBinding {
    private final View root;
    public final LoadingView loadingView;

    private NetSongInfoLoadingBinding(View root) {
        this.root = root;
        loadingView = root.findViewById(R.id.loading_view);
    }

    public View getRoot() {
        return root;
    }

    /**
     * root must not be null, because the constructor calls findViewById on it.
     */
    public static NetSongInfoLoadingBinding bind(View root) {
        return new NetSongInfoLoadingBinding(root);
    }
}
