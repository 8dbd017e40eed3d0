/*
 * Inflates layout fragment_music_detail once, and the constructor looks up each view by id, so the
 * fields hold the views found at creation. A lookup whose id the layout lacks leaves that field
 * null. The error and loading layers are wrapped through ErrorLayerBinding.bind and
 * LoadingLayerBinding.bind, on the views found under net_error and net_loading.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import databinding.ErrorLayerBinding;
import databinding.LoadingLayerBinding;
import kx.music.equalizer.player.pro.R;

/**
 * Views of an online list's detail (layout fragment_music_detail): a collapsing header with the
 * cover, title and author, and the songs below.
 */
public final class FragmentMusicDetailBinding {
    private final View root;
    public final AppBarLayout appBar;
    /**
     * The two inset views are separate views at the top and bottom of the layout, bound by the ids
     * detail_top_inset and detail_bottom_inset.
     */
    public final View topInsetView;
    public final View bottomInsetView;
    public final View headerBg;
    public final View coverBg;
    public final View infoBg;
    /**
     * rlNomal holds the view with id detail_chart_header. rlArtist below holds the
     * detail_artist_header view, so the layout carries two header views.
     */
    public final View rlNomal;
    public final ImageView detailIcon;
    public final TextView detailTitle;
    public final TextView detailSubTitle;
    public final View rlArtist;
    public final ImageView playlistArtistIcon;
    public final View llArtistInfo;
    /**
     * titleText and authorText are bound to detail_name and detail_author. These views are
     * distinct from detailTitle and detailSubTitle, which are bound to detail_title and
     * detail_subtitle.
     */
    public final TextView titleText;
    public final TextView authorText;
    public final TextView tvPlaylistDes;
    public final View backButton;
    public final TextView toolbarTitle;
    public final RecyclerView songsRecycler;
    public final ErrorLayerBinding errorLayout;
    public final LoadingLayerBinding loadingLayout;

    private FragmentMusicDetailBinding(View root) {
        this.root = root;
        appBar = root.findViewById(R.id.detail_app_bar);
        topInsetView = root.findViewById(R.id.detail_top_inset);
        bottomInsetView = root.findViewById(R.id.detail_bottom_inset);
        headerBg = root.findViewById(R.id.detail_header_bg);
        coverBg = root.findViewById(R.id.detail_cover_bg);
        infoBg = root.findViewById(R.id.detail_info_bg);
        rlNomal = root.findViewById(R.id.detail_chart_header);
        detailIcon = root.findViewById(R.id.detail_icon);
        detailTitle = root.findViewById(R.id.detail_title);
        detailSubTitle = root.findViewById(R.id.detail_subtitle);
        rlArtist = root.findViewById(R.id.detail_artist_header);
        playlistArtistIcon = root.findViewById(R.id.detail_artist_icon);
        llArtistInfo = root.findViewById(R.id.detail_artist_info);
        titleText = root.findViewById(R.id.detail_name);
        authorText = root.findViewById(R.id.detail_author);
        tvPlaylistDes = root.findViewById(R.id.detail_description);
        backButton = root.findViewById(R.id.detail_back);
        toolbarTitle = root.findViewById(R.id.detail_toolbar_title);
        songsRecycler = root.findViewById(R.id.detail_songs);
        // bind receives whatever findViewById returns for the included layer, so each layer
        // binding wraps the subtree under that id.
        errorLayout = ErrorLayerBinding.bind(root.findViewById(R.id.net_error));
        loadingLayout = LoadingLayerBinding.bind(root.findViewById(R.id.net_loading));
    }

    public View getRoot() {
        return root;
    }

    public static FragmentMusicDetailBinding inflate(LayoutInflater inflater) {
        // The root is inflated without a parent, so the caller attaches getRoot() to its container
        // itself.
        return new FragmentMusicDetailBinding(inflater.inflate(R.layout.fragment_music_detail, null, false));
    }
}
