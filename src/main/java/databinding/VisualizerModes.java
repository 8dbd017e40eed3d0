/*
 * Binds the recent videos list from fragment_recent_video: the list, and an empty view wrapped in
 * EmptyLayout. EmptyLayout keeps only its root, so the empty state is shown or hidden as one view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.pro.R;

/** The views of the recent videos list (fragment_recent_video). */
public class VisualizerModes {
    public final View root;
    public final RecyclerView recyclerView;
    public final EmptyLayout emptyLayout;

    /** The text shown when the list is empty. */
    public static class EmptyLayout {
        public final View root;

        EmptyLayout(View root) {
            this.root = root;
        }
    }

    private VisualizerModes(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recent_list);
        emptyLayout = new EmptyLayout(root.findViewById(R.id.recent_empty));
    }

    /**
     * attach goes straight to the inflater. When it is true, the inflater returns parent, which
     * becomes root, and the lookups run beneath it.
     */
    public static VisualizerModes inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new VisualizerModes(inflater.inflate(R.layout.fragment_recent_video, parent, attach));
    }

    public View getRoot() {
        return root;
    }
}
