/*
 * Binds the online home from fragment_net_music: the list, plus error and loading layers that are
 * included layouts wrapped in their own bindings. Their inner views are reached through error and
 * loading.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the online home (layout fragment_net_music).
 */
public final class FragmentNetMusicBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final ErrorLayerBinding error;
    public final LoadingLayerBinding loading;

    private FragmentNetMusicBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.net_list);
        // If the layout lacks net_error or net_loading, the nested binding gets null, and its own
        // findViewById call throws.
        error = ErrorLayerBinding.bind(root.findViewById(R.id.net_error));
        loading = LoadingLayerBinding.bind(root.findViewById(R.id.net_loading));
    }

    public View getRoot() {
        return root;
    }

    public static FragmentNetMusicBinding inflate(LayoutInflater inflater) {
        return new FragmentNetMusicBinding(inflater.inflate(R.layout.fragment_net_music, null, false));
    }
}
