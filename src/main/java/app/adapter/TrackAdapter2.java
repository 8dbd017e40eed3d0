/*
 * Shows a song list where one row, the playing position, is drawn in the primary color with an
 * EffectView that animates while PlayerController reports playing. Clicks, long presses and the
 * more button pass the row position to OnTrackActionListener, and the more button also passes
 * itself as an anchor view. setPlayingPosition and refreshPlayState move or refresh the highlight
 * by rebinding only the affected rows. indexOf finds a song's row by matching both id and path.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.AdBannerHelper;
import artwork.ArtUrlBuilder;
import com.fenvaro.musicplayer8.R;
import com.fenvaro.musicplayer8.ui.view.EffectView;
import app.musicplayer.support.ImageLoader;
import model.Song;
import app.mediasession.PlayerController;
import compat.ColorResolver;

import java.util.List;

public class TrackAdapter2 extends RecyclerView.Adapter<TrackAdapter2.TrackViewHolder> {

    private Context context;
    private List<Song> tracks;

    /**
     * Index of the playing row, or -1 when none.
     */
    private int selectedPosition = -1;

    private OnTrackActionListener listener;

    public TrackAdapter2(Context context, List<Song> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    public interface OnTrackActionListener {
        void onItemClick(int position);
        void onMoreClick(int position, View anchor);
        void onItemLongClick(int position);
    }

    /**
     * A row matches only when both the id and the path agree, and TextUtils.equals treats two null
     * paths as equal. Returns the first match, or -1 for a null song, a null list or no match.
     */
    public int indexOf(Song track) {
        if (track == null || tracks == null) return -1;
        for (int i = 0; i < tracks.size(); i++) {
            Song current = tracks.get(i);
            if (current.getId() == track.getId() && TextUtils.equals(current.getPath(), track.getPath())) {
                return i;
            }
        }
        return -1;
    }

    public int getPlayingPosition() { return selectedPosition; }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new TrackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(TrackViewHolder holder, int position) {
        Song song = tracks.get(position);

        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());

        String artUrl = ArtUrlBuilder.build(context, song.getId(), song.getAlbumId());
        ImageLoader.loadImage(context, artUrl, R.drawable.ic_default_art, 50, holder.cover);

        // Compared with the position being bound, so rows notified by setPlayingPosition pick up
        // or drop the highlight when they rebind.
        if (selectedPosition == position) {
            holder.title.setTextColor(ColorResolver.getColor(context, R.color.colorPrimary));
            holder.artist.setTextColor(ColorResolver.getColor(context, R.color.colorPrimary));
            holder.effectView.setVisibility(View.VISIBLE);
            if(PlayerController.isPlaying())holder.effectView.startEffect();
            else holder.effectView.startFade();
        } else {
            holder.title.setTextColor(ColorResolver.getColor(context, R.color.text_color));
            holder.artist.setTextColor(ColorResolver.getColor(context, R.color.text_primary));
            // INVISIBLE keeps the effect view's space in the row. startFade still runs, so a
            // recycled holder that last showed the playing row is reset.
            holder.effectView.setVisibility(View.INVISIBLE);
            holder.effectView.startFade();
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(position);
            return true;
        });

        holder.moreButton.setOnClickListener(v -> {
            // The clicked more button itself is passed as the anchor view.
            if (listener != null) listener.onMoreClick(position, v);
        });

        // View type 1009 carries an ad container.
        if(holder.getItemViewType() == 1009) {
            AdBannerHelper.show(context,holder.container);
        }
    }

    @Override
    public int getItemCount() { return tracks != null ? tracks.size() : 0; }

    public void setListener(OnTrackActionListener l) { listener = l; }

    /**
     * The old row is notified before the index changes and the new row after, so both rebind with
     * the correct highlight. Passing the current index refreshes that row twice.
     */
    public void setPlayingPosition(int pos) {
        notifyItemChanged(selectedPosition,R.id.effect_view);
        selectedPosition = pos;
        notifyItemChanged(selectedPosition,R.id.effect_view);
    }

    public void refreshPlayState(){
        // Rebinds just the playing row so its effect follows the current play state.
        notifyItemChanged(selectedPosition,R.id.effect_view);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        ImageView cover, moreButton;
        TextView title, artist;
        EffectView effectView;
        /**
         * Used by bindItem only for holders whose view type is 1009.
         */
        ViewGroup container;

        public TrackViewHolder(@NonNull View v) {
            super(v);
            cover = v.findViewById(R.id.imgCover);
            moreButton = v.findViewById(R.id.img_option);
            title = v.findViewById(R.id.tv_title);
            artist = v.findViewById(R.id.tv_artist);
            effectView = v.findViewById(R.id.effect_view);
            container = v.findViewById(R.id.nativeAdContainer);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Each attach replaces the layout manager with a new vertical LinearLayoutManager.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
    }
}
