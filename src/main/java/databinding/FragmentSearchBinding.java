package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the local and online search (layout fragment_search): the query field, its back and
 * clear buttons, the results and the empty view.
 */
public final class FragmentSearchBinding {
    private final View root;
    public final View ivBack;
    public final EditText etSearch;
    public final View tvClean;
    public final RecyclerView rvSearch;
    public final TextView tvEmpty;

    private FragmentSearchBinding(View root) {
        this.root = root;
        ivBack = root.findViewById(R.id.search_back);
        etSearch = root.findViewById(R.id.search_text);
        tvClean = root.findViewById(R.id.search_clear);
        rvSearch = root.findViewById(R.id.search_results);
        tvEmpty = root.findViewById(R.id.search_empty);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater) {
        return new FragmentSearchBinding(inflater.inflate(R.layout.fragment_search, null, false));
    }
}
