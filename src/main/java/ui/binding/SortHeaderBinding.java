/*
 * Inflates layout item_sort_header and holds its two text views, all_play and sort, beside the row
 * returned by getRoot.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the play-all and sort row above an online list (layout item_sort_header).
 */
public final class SortHeaderBinding {
    private final View root;
    public final TextView allPlay;
    public final TextView sort;

    private SortHeaderBinding(View root) {
        this.root = root;
        allPlay = root.findViewById(R.id.all_play);
        sort = root.findViewById(R.id.sort);
    }

    /**
     * The row is inflated without attaching, so it is the returned root. It is added to parent by
     * hand only when attachToParent is true.
     */
    public static SortHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_sort_header, parent, false);
        if (attachToParent) parent.addView(root);
        return new SortHeaderBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
