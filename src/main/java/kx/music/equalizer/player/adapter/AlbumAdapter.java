/*
 * Binds albums to a draggable, fast-scroll list. Each row shows name, artist, track count and
 * album art, plus an equalizer indicator on the row of the album MusicService is playing. Only one
 * indicator view is active at a time: the static AlbumRecyclerActivity.playingEqualizerView holds
 * it, so binding a matching row takes it over and hides the one shown before. refreshPlayingState
 * rebinds the old and the new playing rows so the indicator moves after a track change.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.MediaUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.anim.AnimationPolicy;
import kx.music.equalizer.player.model.Album;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.ui.AlbumRecyclerActivity;
import kx.music.equalizer.player.view.EqualizerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumAdapter extends BaseItemDraggableAdapter<Album, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * playingAlbumId and isPlaying hold the last values read from MusicService.instance; when the
     * service is null they keep what an earlier bind saw.
     */
    private long playingAlbumId;
    private boolean isPlaying;
    /**
     * Adapter position of the row that last took the indicator, -1 until one does.
     */
    private int playingPosition = -1;
    private Activity activity;
    private AnimationPolicy headerHelper;

    public AlbumAdapter(Activity activity, int layoutResId, ArrayList data, AnimationPolicy headerHelper) {
        super(layoutResId, data);
        this.activity = activity;
        this.headerHelper = headerHelper;
    }

    private void loadAlbumArt(long albumId, ImageView icon) {
        // Glide.with throws for a destroyed activity, so art loading is skipped once the screen is
        // going away.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Uri uri = MediaUtils.getAlbumArtUri(albumId);
        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(uri);
        requestBuilder.X(R.drawable.home_icon03).j(R.drawable.home_icon03).into(icon);
    }

    @Override
    public String getSectionName(int pos) {
        // An empty list or an out-of-range position gives an empty section label.
        if (getData() == null || getData().size() == 0 || pos < 0 || pos >= getData().size()) {
            return "";
        }
        char section;
        try {
            // A null or empty album name throws here and falls back to a space.
            section = getData().get(pos).getAlbumName().charAt(0);
        } catch (Throwable e) {
            section = ' ';
        }
        // Names starting with a digit share the "#" section: "1989" gives "#", while "Abbey Road"
        // gives "A".
        boolean digitIdent = Character.isDigit(section);

        if (digitIdent) {
            return "#";
        }

        return Character.toString(section);
    }

    @Override
    protected void convert(BaseViewHolder holder, Album item) {
        if (item == null || activity == null) {
            return;
        }
        holder.setText(R.id.recycler_item_line1, item.getAlbumName())
                .setText(R.id.recycler_item_line2, item.getArtistName())
                .setText(R.id.recycler_item_track_count, item.getTrackCount() + " " + activity.getResources().getString(R.string.counttracks));
        holder.setVisible(R.id.recycler_item_track_count, true);
        holder.addOnClickListener(R.id.recycler_menu);
        loadAlbumArt(item.getAlbumId(), (ImageView) holder.getView(R.id.recycler_item_icon));

        //EqualizerView
        MusicService service = MusicService.instance;
        // Playing state is read again on every bind, so a rebind after notifyItemChanged reflects
        // the current album.
        if (service != null) {
            playingAlbumId = service.getAlbumId();
            isPlaying = MusicService.instance.isPlaying();
        }
        EqualizerView mEqualizerView = (EqualizerView) holder.getView(R.id.recycler_item_equalizer_view);
        // Album ids of 0 or below mean nothing is playing, and the indicator is hidden.
        if (playingAlbumId > 0) {
            //如果播放 并且播放项和当前Item 相同 显示播放标记
            if (item.getAlbumId() == playingAlbumId) {
                // The previous holder of the shared indicator is hidden first, so at most one row
                // shows it even if the old row is never rebound.
                if (AlbumRecyclerActivity.playingEqualizerView != null) {
                    AlbumRecyclerActivity.playingEqualizerView.setVisibility(View.GONE);
                    AlbumRecyclerActivity.playingEqualizerView = null;
                }

                // Remembered so refreshPlayingState can rebind this row and let it hide the
                // indicator once playback moves elsewhere.
                playingPosition = holder.getAdapterPosition();
                AlbumRecyclerActivity.playingEqualizerView = mEqualizerView;
                mEqualizerView.setVisibility(View.VISIBLE);

                // The bars animate while playing and settle when paused, so the mark also shows
                // the pause state.
                if (isPlaying) {
                    AlbumRecyclerActivity.playingEqualizerView.startBounce();
                } else {
                    AlbumRecyclerActivity.playingEqualizerView.settleBars();
                }
            } else {
                mEqualizerView.setVisibility(View.GONE);
            }
        } else {
            mEqualizerView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: indicator on position 3 and the new album at position 7. Position 3 is rebound and
     * hides its indicator because its id no longer matches, then position 7 is rebound and shows
     * it. With no service the id stays -1, so only the old row is refreshed.
     */
    public void refreshPlayingState() {
        if (playingPosition != -1) {
            notifyItemChanged(playingPosition);
        }

        MusicService service = MusicService.instance;
        long albumId = -1;
        if (service != null) {
            albumId = service.getAlbumId();
        }
        if (albumId != -1 && getData() != null && getData().size() != 0) {
            int notifyPosition = -1;
            // Only the first row with the playing album id is refreshed.
            for (int i = 0; i < getData().size(); i++) {
                if (getData().get(i).getAlbumId() == albumId) {
                    notifyPosition = i;
                    break;
                }
            }
            Logger.d("", "##notifyItemChanged: " + notifyPosition);
            if (notifyPosition != -1) {
                notifyItemChanged(notifyPosition);
            }
        }
    }

    @Override
    public void replaceData(Collection<? extends Album> newData) {
        super.replaceData(newData);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Without a policy super is skipped, so no item animation runs at all.
        if (headerHelper == null) {
            return;
        }
        // Mode 0 animates each row only the first time it appears; any other mode animates on
        // every attach.
        if (headerHelper.getAnimationMode() != 0) {
            isFirstOnly(false);
            super.onViewAttachedToWindow(holder);
        } else {
            isFirstOnly(true);
            super.onViewAttachedToWindow(holder);
        }
    }
}
