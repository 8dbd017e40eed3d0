/*
 * Shows songs with check boxes and keeps each check state on its Song object, so the adapter holds
 * no separate selection set. Tapping a row flips that song's flag, rebinds that row and reports
 * the position to the listener. getCheckedTracks, isAllChecked and indexOfTrackId read the same
 * flags back, while selectOnlyTrack and toggleSelectAll rewrite every flag and redraw the whole
 * list. The list reference is stored as given, so flag changes land on the caller's Song objects.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import artwork.ArtUrlBuilder;
import com.fenvaro.musicplayer8.R;
import app.musicplayer.support.ImageLoader;
import model.Song;
import utils.Formatter;

import java.util.ArrayList;
import java.util.List;

public class CheckableTrackAdapter extends RecyclerView.Adapter<CheckableTrackAdapter.CheckViewHolder> {

    private Context context;
    /**
     * A null list gives a count of zero, and the query methods return their empty results.
     */
    private List<Song> tracks;
    private OnSelectionChangeListener listener;

    public CheckableTrackAdapter(Context context, List<Song> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    public interface OnSelectionChangeListener {
        void onItemClick(int pos);
    }

    /**
     * Builds a new list in list order on each call; it is empty when tracks is null or nothing is
     * checked.
     */
    public List<Song> getCheckedTracks() {
        List<Song> checked = new ArrayList<>();
        if (tracks == null) return checked;
        for (Song track : tracks) {
            if (track.isChecked()) checked.add(track);
        }
        return checked;
    }

    /**
     * Linear scan by id that returns the first matching index, or -1 for a null list or no match.
     */
    public int indexOfTrackId(long trackId) {
        if (tracks == null) return -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == trackId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty list returns true because no unchecked song is found, but a null list returns
     * false.
     */
    public boolean isAllChecked() {
        if (tracks == null) return false;
        for (Song track : tracks) {
            if (!track.isChecked()) return false;
        }
        return true;
    }

    @NonNull
    @Override
    public CheckViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_check, parent, false);
        return new CheckViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CheckViewHolder holder, int position) {
        Song song = tracks.get(position);

        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(Formatter.formatDuration(song.getDuration()));

        String artUrl = ArtUrlBuilder.build(context,song.getId(), song.getAlbumId());
        ImageLoader.loadImage(context, artUrl, R.drawable.ic_default_art, 50, holder.cover);

        // Set from the model on every bind because holders are recycled and would otherwise keep
        // an earlier song's check state.
        holder.checkBox.setChecked(song.isChecked());

        holder.itemView.setOnClickListener(v -> {
            // The flag is flipped on the Song before the refresh, so the rebind reads the new
            // state.
            song.setChecked(!song.isChecked());
            // The check box id is only a payload; onBindViewHolder ignores payloads here, so the
            // row goes through the full bindItem again.
            notifyItemChanged(position,R.id.check_box);
            if (listener != null) listener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() { return tracks != null ? tracks.size() : 0; }

    public void setListener(OnSelectionChangeListener l) { this.listener = l; }

    /**
     * Checks every song whose id equals trackId and unchecks the rest. If no id matches, all songs
     * end up unchecked. The redraw runs even when the list is null.
     */
    public void selectOnlyTrack(long trackId) {
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                Song track = tracks.get(i);
                track.setChecked(track.getId() == trackId);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * If all songs are checked, all are cleared; otherwise all are checked, so a partly checked
     * list becomes fully checked. A null list skips the redraw.
     */
    public void toggleSelectAll() {
        if (tracks != null) {
            if (isAllChecked()) {
                for (Song track : tracks) {
                    track.setChecked(false);
                }
            } else {
                for (Song track : tracks) {
                    track.setChecked(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Each attach installs a new vertical LinearLayoutManager on the RecyclerView.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
    }

    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView cover;
        TextView title, artist, duration;

        public CheckViewHolder(@NonNull View v) {
            super(v);
            checkBox = v.findViewById(R.id.check_box);
            cover = v.findViewById(R.id.imgCover);
            title = v.findViewById(R.id.tv_title);
            artist = v.findViewById(R.id.tv_artist);
            duration = v.findViewById(R.id.tv_duration);
        }
    }
}
