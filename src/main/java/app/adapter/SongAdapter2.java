/*
 * Shows a song list where one row, the playing position, is drawn in the primary color with an
 * EffectView in place of the duration. Taps, long presses, the more button and the drag handle all
 * forward the row to one OnItemActionListener; the adapter itself never changes the list.
 * setPlayingPosition moves the highlight by refreshing the old and new rows, and refreshPlayState
 * rebinds the playing row so its effect follows PlayerController.isPlaying. With hideActions set,
 * every holder hides its drag handle and more button.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import artwork.ArtUrlBuilder;
import com.fenvaro.musicplayer8.R;
import com.fenvaro.musicplayer8.ui.view.EffectView;
import app.musicplayer.support.ImageLoader;
import model.MusicKind;
import model.Song;
import app.mediasession.PlayerController;
import compat.ColorResolver;
import utils.Formatter;

import java.util.List;

public class SongAdapter2 extends RecyclerView.Adapter<SongAdapter2.SongViewHolder> {

    private Context context;
    private List<Song> tracks;

    /**
     * Index of the playing row, or -1 for none; getPlayingPosition returns it as stored.
     */
    private int selectedPosition = -1;
    private boolean hideActions;

    private OnItemActionListener listener;

    public SongAdapter2(Context context, List<Song> tracks, boolean hideActions) {
        this.context = context;
        this.tracks = tracks;
        this.hideActions = hideActions;
    }

    public interface OnItemActionListener {
        void onItemClick(int pos);
        void onItemRemove(int pos);
        void onItemSelected(int pos);
        void onStartDrag(RecyclerView.ViewHolder vh);
    }

    public int getPlayingPosition(){
        return selectedPosition;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song2, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position){
        bindItem(holder, position);
    }

    public void bindItem(SongViewHolder holder, int position){
        Song song = tracks.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(Formatter.formatDuration(song.getDuration()));

        String artUrl = ArtUrlBuilder.build(context,song.getId(), song.getAlbumId());
        ImageLoader.loadImage(context, artUrl, R.drawable.ic_default_art, 50, holder.cover);

        // The effect animates only while the player reports playing. Otherwise startFade is
        // called, so a paused current song stays highlighted in color.
        if(selectedPosition == position){
            holder.title.setTextColor(ColorResolver.getColor(context,R.color.colorPrimary));
            holder.artist.setTextColor(ColorResolver.getColor(context, R.color.colorPrimary));
            holder.duration.setVisibility(View.GONE);
            holder.effectView.setVisibility(View.VISIBLE);
            if(PlayerController.isPlaying())holder.effectView.startEffect();
            else holder.effectView.startFade();
        }else {
            holder.title.setTextColor(ColorResolver.getColor(context, R.color.text_color));
            holder.artist.setTextColor(ColorResolver.getColor(context, R.color.text_primary));
            // Rows that are not playing show the duration unless MusicKind.hidesDuration rejects
            // this song.
            holder.duration.setVisibility(MusicKind.hidesDuration(song) ? View.GONE : View.VISIBLE);
            holder.effectView.setVisibility(View.GONE);
            // startFade also runs on hidden effect views, so a recycled holder that last showed
            // the playing row is reset.
            holder.effectView.startFade();
        }

        // Items of type 7 have no artist line.
        if (song.getType()==7)
            holder.artist.setVisibility(View.GONE);
        else
            holder.artist.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time instead of being captured at bind, because drags
            // and removals can move this holder. NO_POSITION drops the click.
            int p = holder.getAdapterPosition();
            if(listener!=null && p!=RecyclerView.NO_POSITION)listener.onItemClick(p);
        });

        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            if(listener!=null && p!=RecyclerView.NO_POSITION)listener.onItemSelected(p);
            // Returning true consumes the long press, so it does not also fire the click listener.
            return true;
        });

        holder.moreButton.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if(listener!=null && p!=RecyclerView.NO_POSITION)listener.onItemRemove(p);
        });

        holder.dragHandle.setOnTouchListener((v, event) -> {
            // The drag starts on touch-down, with no long press needed. Returning false leaves the
            // event to other handlers.
            if(event.getAction()==MotionEvent.ACTION_DOWN && listener!=null)listener.onStartDrag(holder);
            return false;
        });
    }

    @Override
    public int getItemCount(){
        return tracks!=null?tracks.size():0;
    }

    public void setOnItemActionListener(OnItemActionListener l){listener=l;}

    public void setPlayingPosition(int pos){
        // Each row is notified with two payloads. onBindViewHolder ignores payloads, so each one
        // leads to the full bindItem. The old row is refreshed before the index changes, so it is
        // drawn without the highlight; the new row is refreshed after, so it gets the highlight.
        notifyItemChanged(selectedPosition,R.id.effect_view);
        notifyItemChanged(selectedPosition,R.id.tv_duration);
        selectedPosition=pos;
        notifyItemChanged(selectedPosition,R.id.effect_view);
        notifyItemChanged(selectedPosition,R.id.tv_duration);
    }

    public void refreshPlayState(){
        // Rebinds only the playing row, so its effect switches between animation and fade after
        // playback starts or pauses.
        notifyItemChanged(selectedPosition,R.id.effect_view);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        ImageView cover, moreButton, dragHandle;
        TextView title, artist, duration;
        EffectView effectView;

        public SongViewHolder(@NonNull View v){
            super(v);
            cover = v.findViewById(R.id.imgCover);
            moreButton = v.findViewById(R.id.img_more);
            dragHandle = v.findViewById(R.id.img_drag);
            title = v.findViewById(R.id.tv_title);
            artist = v.findViewById(R.id.tv_artist);
            duration = v.findViewById(R.id.tv_duration);
            effectView = v.findViewById(R.id.effect_view);
            // As a non-static inner class, each holder reads the adapter's hideActions once when
            // it is created.
            if (hideActions) {
                dragHandle.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv){
        super.onAttachedToRecyclerView(rv);
        // Each attach replaces the layout manager with a new vertical LinearLayoutManager.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
    }
}
