/*
 * Holds the views of one included song block. It inflates nothing, and its package-private
 * constructor lets only code in ui.binding build it, as ItemRankingBinding does from each block's
 * ConstraintLayout root.
 */
package ui.binding;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.EqualizerView;

/**
 * One song of a rankings page (layout item_ranking_song, included three times).
 */
public final class ItemRankingSongBinding {
    public final ConstraintLayout rankingItem;
    public final ImageView ivCover;
    public final RelativeLayout rlPlayBtn;
    public final ProgressBar progress;
    public final EqualizerView effectView;
    public final TextView tvTitle;
    public final ImageView ivAuthor;
    public final TextView tvAuthor;

    ItemRankingSongBinding(ConstraintLayout root) {
        // The block root is kept as rankingItem. The lookups below search only inside it, so the
        // ids shared by the three blocks resolve to each block's own views.
        rankingItem = root;
        ivCover = root.findViewById(R.id.iv_cover);
        rlPlayBtn = root.findViewById(R.id.rl_play_btn);
        progress = root.findViewById(R.id.progress);
        effectView = root.findViewById(R.id.effect_view);
        tvTitle = root.findViewById(R.id.tv_title);
        ivAuthor = root.findViewById(R.id.iv_author);
        tvAuthor = root.findViewById(R.id.tv_author);
    }
}
