/*
 * Binds the online song info screen from net_song_info: cover, titles, style and lyric cards with
 * copy buttons, creation date, a create-similar button and a nested loading layer. There is no
 * getRoot, so callers show layoutRoot, which is the inflated root itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the online song info screen (layout net_song_info).
 */
public final class NetSongInfoBinding {
    public final FrameLayout layoutRoot;
    /**
     * Declared as a TextView, as are ivCopyStyle and ivCopyLyric, so code using these fields gets
     * TextView methods.
     */
    public final TextView ivBack;
    public final ImageView ivCover;
    public final TextView tvTitle;
    public final TextView tvArtist;
    public final TextView tvSubtitle;
    public final LinearLayout cardStyle;
    public final TextView tvStyle;
    public final TextView ivCopyStyle;
    public final LinearLayout cardLyric;
    public final TextView tvLyric;
    public final TextView ivCopyLyric;
    public final ImageView ivLyricArrow;
    public final LinearLayout layoutCreatedAt;
    public final TextView tvCreatedAt;
    public final Button btnCreateSimilar;
    public final NetSongInfoLoadingBinding layoutLoading;

    private NetSongInfoBinding(View root) {
        // The cast requires the layout's root element to be a FrameLayout; any other root type
        // makes inflate throw ClassCastException.
        layoutRoot = (FrameLayout) root;
        ivBack = root.findViewById(R.id.iv_back);
        ivCover = root.findViewById(R.id.iv_cover);
        tvTitle = root.findViewById(R.id.tv_title);
        tvArtist = root.findViewById(R.id.tv_artist);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        cardStyle = root.findViewById(R.id.card_style);
        tvStyle = root.findViewById(R.id.tv_style);
        ivCopyStyle = root.findViewById(R.id.iv_copy_style);
        cardLyric = root.findViewById(R.id.card_lyric);
        tvLyric = root.findViewById(R.id.tv_lyric);
        ivCopyLyric = root.findViewById(R.id.iv_copy_lyric);
        ivLyricArrow = root.findViewById(R.id.iv_lyric_arrow);
        layoutCreatedAt = root.findViewById(R.id.layout_created_at);
        tvCreatedAt = root.findViewById(R.id.tv_created_at);
        btnCreateSimilar = root.findViewById(R.id.btn_create_similar);
        // The included loading layer is wrapped, and its LoadingView is reached as
        // layoutLoading.loadingView.
        layoutLoading = NetSongInfoLoadingBinding.bind(root.findViewById(R.id.layout_loading));
    }

    public static NetSongInfoBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller must attach layoutRoot.
        return new NetSongInfoBinding(inflater.inflate(R.layout.net_song_info, null, false));
    }
}
