/*
 * Inflates layout item_chart_section and holds its title text and its nested RecyclerView.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.pro.R;

/**
 * Views of a section row of the online home (layout item_chart_section): its title and its list.
 */
public final class VisualizerModes {
    private final View root;
    public final TextView title;
    public final RecyclerView list;

    private VisualizerModes(View root) {
        this.root = root;
        title = root.findViewById(R.id.section_title);
        // The nested list gets no adapter or layout manager here, so whoever binds the row must
        // set them.
        list = root.findViewById(R.id.section_list);
    }

    public static VisualizerModes inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_chart_section, parent, false);
        // The row is inflated detached and added to parent only when attachToParent is true.
        if (attachToParent) parent.addView(root);
        return new VisualizerModes(root);
    }

    public View getRoot() {
        return root;
    }
}
