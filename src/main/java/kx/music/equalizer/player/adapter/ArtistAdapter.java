/*
 * Binds an expandable list of artists (view type 0) whose children are their albums (view type 1),
 * with fast-scroll section letters. Artist images come from a URL cached in default
 * SharedPreferences. On a cache miss, fetchArtistImage asks Last.fm and caches the URL only after
 * Glide has loaded the bitmap, so the row picks it up on a later bind. An equalizer indicator
 * marks the playing artist or album. It is shared through the static
 * ArtistAlbumRecyclerActivity.playingEqualizerView, so only one row shows it, and
 * refreshPlayingState rebinds the rows it moves between.
 */
package kx.music.equalizer.player.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import kx.music.equalizer.player.MediaUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.anim.AnimationPolicy;
import kx.music.equalizer.player.model.Album;
import kx.music.equalizer.player.model.Artist;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.ui.ArtistAlbumRecyclerActivity;
import kx.music.equalizer.player.view.EqualizerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import lastfm.LastFmClient;
import lastfm.callback.ArtistInfoCallback;
import lastfm.model.ArtistInfo;
import lastfm.model.ArtistInfoRequest;

public class ArtistAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public Activity activity;
    public SharedPreferences preferences;
    /**
     * Only ever set to false, so onGroupClick always takes the plain expand path.
     */
    private boolean singleExpand;
    private long playingArtistId;
    private long playingAlbumId;
    private boolean isPlaying;
    /**
     * Position of the artist row that last took the indicator, -1 until one does; album rows never
     * update it.
     */
    private int playingPosition;
    private AnimationPolicy headerHelper;

    public ArtistAdapter(Activity activity, List<MultiItemEntity> data, AnimationPolicy headerHelper) {
        super(data);
        singleExpand = false;
        playingPosition = -1;
        this.activity = activity;
        // Maps artist names to image URLs for loadArtistImage and fetchArtistImage.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Type 0 rows are Artist groups and type 1 rows are Album children; convert,
        // getSectionName and refreshPlayingState cast items by this type.
        addItemType(0, R.layout.track_recycler_item_group);
        addItemType(1, R.layout.track_recycler_item_child);
        this.headerHelper = headerHelper;
    }

    private void onGroupClick(BaseViewHolder holder, Artist item, View view) {
        int pos = holder.getAdapterPosition();
        String msg = "Level 0 item pos: " + pos;
        if (item.isExpanded()) {
            collapse(pos);
        } else {
            if (singleExpand) {
                // The tapped item is kept by reference because collapsing groups above it shifts
                // its index. After every expanded group is closed, its new index plus the header
                // count is expanded.
                IExpandable allExpandItem = (IExpandable) getData().get(pos);
                //把所有展开的，都折叠掉
                for (int i = getHeaderLayoutCount(); i < getData().size(); i++) {
                    //避免陷入死循环，始终使用getDate().size()获取最新的元素个数
                    IExpandable expandItem = (IExpandable) getData().get(i);
                    if (expandItem.isExpanded()) {
                        collapse(i);
                    }
                }
                expand(getData().indexOf(allExpandItem) + getHeaderLayoutCount());
            } else {
                Logger.d("", "##go to this");
                expand(pos);
            }
        }
    }

    private void loadArtistImage(ImageView icon, String artistName) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || artistName == null) {
            return;
        }
        String url = preferences.getString(artistName.trim(), null);
        if (preferences == null || url == null) {
            // A miss starts a Last.fm lookup but leaves the icon alone. The row keeps
            // ic_mp_artist_list from convert until it is bound again and finds the cached URL.
            fetchArtistImage(activity, artistName);
        } else {

            RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(url);
            requestBuilder.X(R.drawable.ic_mp_artist_list).j(R.drawable.ic_mp_artist_list).into(icon);

        }
    }

    private void loadChildImage(long albumId, ImageView icon) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Uri uri = MediaUtils.getAlbumArtUri(albumId);
        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(uri);
        requestBuilder.X(R.drawable.home_icon03).j(R.drawable.home_icon03).into(icon);
    }

    @Override
    public String getSectionName(int pos) {
        if (getData() == null || getData().size() == 0 || pos < 0 || pos >= getData().size()) {
            return "";
        }
        // Artist rows use the first character of the artist name and album rows that of the album
        // name. Any failure leaves a space, and a leading digit maps to "#", so a name starting
        // with 5 falls under "#".
        Character section = ' ';
        try {
            MultiItemEntity mi = getData().get(pos);
            if (getItemViewType(pos) == 0) {
                section = ((Artist) mi).getArtistName().charAt(0);
            } else {
                section = ((Album) mi).getAlbumName().charAt(0);
            }
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        boolean digitIdent = Character.isDigit(section);
        if (digitIdent) {
            return "#";
        }
        return Character.toString(section);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        //EqualizerView
        MusicService service = MusicService.instance;
        // Read once per bind; with no service the ids and isPlaying keep their previous values.
        if (service != null) {
            playingArtistId = service.getArtistId();
            playingAlbumId = MusicService.instance.getAlbumId();
            isPlaying = MusicService.instance.isPlaying();
        }

        switch (holder.getItemViewType()) {
            case 0:
                Artist group = (Artist) item;
                holder.setText(R.id.line1, group.getArtistName())
                        .setText(R.id.line2, MediaUtils.makeCountLabel(group.getAlbumCount(), group.getTrackCount(), false))
                        .setImageResource(R.id.icon, R.drawable.ic_mp_artist_list);
                loadArtistImage((ImageView) holder.getView(R.id.icon), group.name);

                EqualizerView mEqualizerView = (EqualizerView) holder.getView(R.id.equalizer_view);
                // Artist ids of 0 or below mean there is nothing to mark. Otherwise the previous
                // holder of the shared indicator is hidden before this row takes it, so only one
                // row shows it.
                if (playingArtistId > 0) {
                    //如果播放 并且播放项和当前Item 相同 显示播放标记
                    if (group.getArtistId() == playingArtistId) {
                        if (ArtistAlbumRecyclerActivity.playingEqualizerView != null) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.setVisibility(View.GONE);
                            ArtistAlbumRecyclerActivity.playingEqualizerView = null;
                        }
                        playingPosition = holder.getAdapterPosition();
                        ArtistAlbumRecyclerActivity.playingEqualizerView = mEqualizerView;
                        mEqualizerView.setVisibility(View.VISIBLE);

                        if (isPlaying) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.startBounce();
                        } else {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.settleBars();
                        }
                    } else {
                        mEqualizerView.setVisibility(View.GONE);
                    }
                } else {
                    mEqualizerView.setVisibility(View.GONE);
                }
                // The row tap goes straight to onGroupClick; only the menu button and the long
                // press go through the adapter's child listeners.
                holder.getView(R.id.item_layout).setOnClickListener((view) -> onGroupClick(holder, group, view));
                holder.addOnClickListener(R.id.menu);
                holder.addOnLongClickListener(R.id.item_layout);
                break;
            case 1:
                Album album = (Album) item;
                holder.setText(R.id.child_line1, album.getAlbumName())
                        .setText(R.id.child_line2, MediaUtils.makeCountLabel(0, album.getTrackCount(), true))
                        .setImageResource(R.id.child_icon, R.drawable.home_icon03);
                holder.setVisible(R.id.child_track_count, true);
                loadChildImage(album.getAlbumId(), (ImageView) holder.getView(R.id.child_icon));

                EqualizerView mEqualizerView2 = (EqualizerView) holder.getView(R.id.child_equalizer_view);
                //EqualizerView
                if (playingAlbumId > 0) {
                    //如果播放 并且播放项和当前Item 相同 显示播放标记
                    if (album.getAlbumId() == playingAlbumId) {
                        // Album rows mark the playing album but don't record playingPosition, so
                        // the first rebind in refreshPlayingState only ever targets artist rows.
                        // If an expanded artist and its playing album are both bound, the row
                        // bound last keeps the indicator.
                        if (ArtistAlbumRecyclerActivity.playingEqualizerView != null) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.setVisibility(View.GONE);
                            ArtistAlbumRecyclerActivity.playingEqualizerView = null;
                        }
                        ArtistAlbumRecyclerActivity.playingEqualizerView = mEqualizerView2;
                        mEqualizerView2.setVisibility(View.VISIBLE);

                        if (isPlaying) {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.startBounce();
                        } else {
                            ArtistAlbumRecyclerActivity.playingEqualizerView.settleBars();
                        }
                    } else {
                        mEqualizerView2.setVisibility(View.GONE);
                    }
                } else {
                    mEqualizerView2.setVisibility(View.GONE);
                }
                holder.addOnClickListener(R.id.child_menu);
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void fetchArtistImage(Context context, String artist) {
        if (context == null) return;
        LastFmClient.getInstance(context).getArtistInfo(new ArtistInfoRequest(artist), new ArtistInfoCallback() {

            @Override
            public void onFailure() {
                Logger.d("", "##artistInfo loaded error!");
            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onSuccess(final ArtistInfo info) {
                if (info != null) {
                    RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
                    builder.load(info.images.get(3).url);
                    builder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // When the URL equals the fixed address checked here, an empty string
                            // is cached instead. Being non-null, it stops further lookups for this
                            // artist. commit writes to disk before returning.
                            if ("https://lastfm-img2.akamaized.net/i/u/300x300/04554b1baa8b4c65b29b23cfcd8cdf58.png".equals(info.images.get(3).url)) {
                                preferences.edit().putString(artist, "").commit();
                            } else {
                                preferences.edit().putString(artist, info.images.get(3).url).commit();
                            }
                        }

                        @Override
                        public void f(Drawable errorDrawable) {
                            super.f(errorDrawable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebinds the last marked artist row, then finds the first row to mark for the current artist
     * and album.
     */
    public void refreshPlayingState() {
        if (playingPosition != -1) {
            notifyItemChanged(playingPosition);
        }
        MusicService service = MusicService.instance;
        long artistId = -1, albumId = -1;
        if (service != null) {
            artistId = service.getArtistId();
            albumId = MusicService.instance.getAlbumId();
        }
        // With no service artistId stays -1, so only the old row is refreshed.
        if (artistId != -1 && getData() != null && getData().size() != 0) {
            int notifyPosition = -1;
            long itemArtistId = -1;
            long itemAlbumId = -1;
            boolean itemExpanded = false;
            // itemExpanded is set only on artist rows and carries into their album rows, while
            // itemAlbumId keeps the last album seen. For a collapsed artist its own row matches.
            // For an expanded one its row is skipped, because itemAlbumId is -1 or an earlier
            // album's id, and the matching child is chosen.
            for (int i = 0; i < getData().size(); i++) {
                if (getItemViewType(i) == 0) {
                    Artist group = (Artist) getData().get(i);
                    itemArtistId = group.getArtistId();
                    itemExpanded = group.isExpanded();
                } else {
                    Album album = (Album) getData().get(i);
                    itemArtistId = album.getArtistId();
                    itemAlbumId = album.getAlbumId();
                }

                // Example: rows [artist 5 expanded, album 9, album 11] with artist 5 and album 11
                // playing. Rows 0 and 1 are skipped and row 2 is notified. If artist 5 were
                // collapsed, row 0 would be notified.
                if (itemArtistId != artistId || (itemExpanded && itemAlbumId != albumId)) {
                    continue;
                }
                notifyPosition = i;
                break;
            }
            Logger.d("", "##notifyItem = " + notifyPosition);
            if (notifyPosition != -1) {
                notifyItemChanged(notifyPosition);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Without a policy super is skipped, so rows never animate. Mode 0 animates each row once,
        // and any other mode on every attach.
        if (headerHelper == null) {
            return;
        }
        if (headerHelper.getAnimationMode() != 0) {
            isFirstOnly(false);
            super.onViewAttachedToWindow(holder);
        } else {
            isFirstOnly(true);
            super.onViewAttachedToWindow(holder);
        }

    }
}
