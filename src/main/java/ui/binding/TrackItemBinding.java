/*
 * Inflates layout item_track for one song row and resolves each child view by id once in the
 * constructor. Callers then use the final fields, and getRoot returns the row itself.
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
 * Views of a song row of the online lists (layout item_track).
 */
public final class TrackItemBinding {
    private final View root;
    /**
     * Despite its prefix, ivIndex is a TextView, bound to iv_index.
     */
    public final TextView ivIndex;
    public final ImageView ivArt;
    public final View rlPlayBtn;
    public final ProgressBar progress;
    public final EqualizerView effectView;
    public final TextView tvTitle;
    public final ImageView ivIcon;
    public final TextView tvAuthor;
    public final ImageView ivMore;

    /**
     * All lookups search this row's root only, so recycled rows keep their own views.
     */
    private TrackItemBinding(View root) {
        this.root = root;
        ivIndex = root.findViewById(R.id.iv_index);
        ivArt = root.findViewById(R.id.iv_art);
        rlPlayBtn = root.findViewById(R.id.rl_play_btn);
        progress = root.findViewById(R.id.progress);
        effectView = root.findViewById(R.id.effect_view);
        tvTitle = root.findViewById(R.id.tv_title);
        ivIcon = root.findViewById(R.id.iv_icon);
        tvAuthor = root.findViewById(R.id.tv_author);
        ivMore = root.findViewById(R.id.iv_more);
    }

    public static TrackItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The row is inflated detached, so the row and not parent is returned. It is added to
        // parent only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_track, parent, false);
        if (attachToParent) parent.addView(root);
        return new TrackItemBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
