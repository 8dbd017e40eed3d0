/*
 * Holds the views of the online search layout, looked up by id once when the binding is made, so
 * callers use fields instead of findViewById. The loading layer gets its own nested binding.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import databinding.NetSongInfoLoadingBinding;
import kx.music.equalizer.player.pro.R;

/**
 * Views of the online search (layout fragment_search): the query field, its back and clear
 * buttons, the results and the loading layer.
 */
public final class FragmentSearchBinding {
    private final View root;
    public final View ivBack;
    public final EditText etSearch;
    public final View tvClean;
    public final RecyclerView rvResults;
    public final NetSongInfoLoadingBinding layoutLoading;

    private FragmentSearchBinding(View root) {
        this.root = root;
        ivBack = root.findViewById(R.id.search_back);
        etSearch = root.findViewById(R.id.search_text);
        tvClean = root.findViewById(R.id.search_clear);
        rvResults = root.findViewById(R.id.search_results);
        // The view with id layout_loading is handed to the nested binding.
        layoutLoading = NetSongInfoLoadingBinding.bind(root.findViewById(R.id.layout_loading));
    }

    public View getRoot() {
        return root;
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller places getRoot in its own
        // container.
        return new FragmentSearchBinding(inflater.inflate(R.layout.fragment_search, null, false));
    }
}
