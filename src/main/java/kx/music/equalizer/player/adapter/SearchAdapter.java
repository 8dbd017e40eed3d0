/*
 * Binds mixed search results (songs, artists and albums) into one draggable recycler list.
 * SearchItem.getType picks the branch: 0 reads getMusic, 1 reads getArtist, 2 reads getAlbum.
 * getSectionName and convert share this mapping. Cover art for songs and albums is loaded
 * asynchronously with Glide, and artist rows use a fixed icon. onViewAttachedToWindow applies the
 * optional animation policy.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.model.SearchItem;
import kx.music.equalizer.player.pro.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class SearchAdapter extends BaseItemDraggableAdapter<SearchItem, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter{

    private Activity activity;
    private AnimationPolicy animation;

    public SearchAdapter(Activity activity, int layoutResId, ArrayList<SearchItem> data, AnimationPolicy animationPolicy) {
        super(layoutResId, data);
        this.activity = activity;
        animation = animationPolicy;
    }

    @Override
    public String getSectionName(int position) {
        if (getData() == null || getData().size()==0 || position<0 || position>=getData().size()) return "";
        Character ch = ' ';
        try {
            // The label source depends on the type: 0 uses the song title, 1 the artist name, 2
            // the album title. Any other type, a null payload, or a null or empty string leaves
            // the label as a single space.
            if (getData().get(position).getType()==0 && getData().get(position).getMusic()!=null) {
                ch = getData().get(position).getMusic().getTitle().charAt(0);
            } else if (getData().get(position).getType()==1 && getData().get(position).getArtist()!=null) {
                ch = getData().get(position).getArtist().getName().charAt(0);
            } else if (getData().get(position).getType()==2 && getData().get(position).getAlbum()!=null) {
                ch = getData().get(position).getAlbum().getTitle().charAt(0);
            }
        } catch (Throwable t){}
        if (Character.isDigit(ch)) return "#";
        return Character.toString(ch);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchItem item) {
        if (item!=null && activity!=null) {

            // A type outside 0–2, or a matching type with a null payload, sets no views at all.
            if (item.getType()==0 && item.getMusic()!=null) {
                helper.setText(R.id.line1, item.getMusic().getTitle());
                helper.setText(R.id.line2, item.getMusic().getArtist());
                // The duration is divided by 1000 before it is formatted, so 215000 becomes 215.
                helper.setText(R.id.duration, DeviceUtils.formatDuration(activity, (item
                    .getMusic().getDuration() / 1000L)));
                helper.setVisible(R.id.duration, true);
                // The art URI is built from the song id and its album id. The song placeholder
                // shows while the image loads and also when it fails.
                String songUri = MediaUtils.getSongArtUri(item.getMusic().getId(), item.getMusic().getAlbumId()).toString();
                Glide.with(MyApplication.getContext())
                        .load(songUri)
                        .placeholder(R.drawable.ic_mp_song_list)
                        .error(R.drawable.ic_mp_song_list)
                        .into((ImageView)helper.getView(R.id.icon));
            } else if (item.getType()==1 && item.getArtist()!=null) {
                helper.setText(R.id.line1, item.getArtist().getName());
                helper.setText(R.id.line2, MediaUtils.makeArtistCountLabel(activity, item.getArtist().getAlbumCount(), item.getArtist().getTrackCount(), false));
                // All three row kinds share one layout, so artist and album rows must hide the
                // duration that a recycled song row may have shown.
                helper.setVisible(R.id.duration, false);
                // Clearing cancels any pending Glide load left on this recycled view, so a late
                // song or album image cannot overwrite the artist icon.
                Glide.with(MyApplication.getContext()).clear(helper.<ImageView>getView(R.id.icon));
                helper.setImageResource(R.id.icon, R.drawable.ic_mp_artist_list);
            } else if (item.getType()==2 && item.getAlbum()!=null) {
                helper.setText(R.id.line1, item.getAlbum().getTitle());
                helper.setText(R.id.line2, item.getAlbum().getArtist());
                helper.setVisible(R.id.duration, false);
                // Album art is keyed by the album id alone, and a generic placeholder covers
                // loading and errors.
                Uri albumUri = MediaUtils.getAlbumArtUri(item.getAlbum().getId());
                Glide.with(MyApplication.getContext())
                        .load(albumUri)
                        .placeholder(R.drawable.home_icon03)
                        .error(R.drawable.home_icon03)
                        .into((ImageView)helper.getView(R.id.icon));
            }
        }
    }

    @Override
    public void replaceData(Collection<? extends SearchItem> data) {
        super.replaceData(data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Follows the same rule as the playlist adapter: with no policy there is no animation,
        // mode 0 animates on first appearance only, and any other mode animates on every attach.
        if (animation!=null) {
            if (animation.getMode()==0) {
                isFirstOnly(true);
                super.onViewAttachedToWindow(holder);
            } else {
                isFirstOnly(false);
                super.onViewAttachedToWindow(holder);
            }
        }
    }
}
