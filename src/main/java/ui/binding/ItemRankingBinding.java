/*
 * Inflates layout item_ranking and wraps each of its three included song blocks in an
 * ItemRankingSongBinding, so one page gives direct access to the views of all three songs.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;

/**
 * A page of the rankings row (layout item_ranking): the chart's title and its first three songs.
 */
public final class ItemRankingBinding {
    private final View root;
    public final TextView tvSectionTitle;
    public final ItemRankingSongBinding rankItem1;
    public final ItemRankingSongBinding rankItem2;
    public final ItemRankingSongBinding rankItem3;

    private ItemRankingBinding(View root) {
        this.root = root;
        tvSectionTitle = root.findViewById(R.id.tv_section_title);
        // findViewById's result goes straight to a constructor that takes a ConstraintLayout, so
        // each rank_item view must be one, or a ClassCastException is thrown.
        rankItem1 = new ItemRankingSongBinding(root.findViewById(R.id.rank_item1));
        rankItem2 = new ItemRankingSongBinding(root.findViewById(R.id.rank_item2));
        rankItem3 = new ItemRankingSongBinding(root.findViewById(R.id.rank_item3));
    }

    public static ItemRankingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The page is inflated detached and added to parent only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_ranking, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemRankingBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
