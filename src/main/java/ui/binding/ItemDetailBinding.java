/*
 * Inflates layout item_detail for one card, looks up its child views by id once in the
 * constructor, and exposes them as final fields next to the row returned by getRoot.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.EqualizerView;

/**
 * Views of a song card in a row of the online home (layout item_detail).
 */
public final class ItemDetailBinding {
    private final View root;
    public final ImageView ivArt;
    public final TextView tvTitle;
    public final View layoutPlay;
    public final ImageView ivPlayIcon;
    public final ProgressBar progress;
    public final EqualizerView effectView;

    /**
     * Each lookup searches only this card's root, so cards built from the same layout never share
     * views.
     */
    private ItemDetailBinding(View root) {
        this.root = root;
        ivArt = root.findViewById(R.id.iv_art);
        tvTitle = root.findViewById(R.id.tv_title);
        layoutPlay = root.findViewById(R.id.layout_play);
        ivPlayIcon = root.findViewById(R.id.iv_play_icon);
        progress = root.findViewById(R.id.progress);
        effectView = root.findViewById(R.id.effect_view);
    }

    public static ItemDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but attach false returns the card itself rather than parent, and
        // the card still takes parent's layout params. The card is added to parent by hand only
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.item_detail, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemDetailBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
