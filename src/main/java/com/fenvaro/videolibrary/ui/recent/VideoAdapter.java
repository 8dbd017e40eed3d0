/*
 * Holds a flat list of items and binds each one as a MediaInfo row, showing its title and its
 * length as elapsed time. submitList replaces the whole list and redraws every row. Click handlers
 * are set again on each bind and report the row's current position to the ItemListener. The span
 * count is only stored and read back here; changing it forces a full redraw.
 */
package com.fenvaro.videolibrary.ui.recent;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import videomedia.MediaInfo;

/**
 * The rows of the recent videos: title and length; a tap or the row's menu button goes to the
 * listener.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ItemListener {
        void onMoreClick(View view, MediaInfo video, int position);

        void onItemClick(MediaInfo video, int position);
    }

    private final FragmentActivity activity;
    /**
     * submitList copies into this list and getCurrentList copies out of it, so callers never share
     * it.
     */
    private final List<Object> items = new ArrayList<>();
    private ItemListener listener;
    private int spanCount = 1;

    public VideoAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public List<Object> getCurrentList() {
        return new ArrayList<>(items);
    }

    public void submitList(List<?> list) {
        submitList(list, null);
    }

    /**
     * Replaces everything and calls notifyDataSetChanged, with no diffing. committed runs
     * synchronously right afterwards, so the new items are already in place when it runs. A null
     * list empties the adapter.
     */
    public void submitList(List<?> list, Runnable committed) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
        if (committed != null) {
            committed.run();
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; each bind looks up the row's
        // views by id instead of caching them.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_library, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every item must be a MediaInfo, or this cast throws. duration is divided by 1000 because
        // formatElapsedTime takes seconds: 95000 becomes 95, shown as 01:35.
        MediaInfo video = (MediaInfo) items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.video_item_title)).setText(video.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.video_item_info)).setText(DateUtils.formatElapsedTime(video.duration / 1000));
        // The position is read when the click happens, not captured at bind time, so it follows
        // later moves. It is NO_POSITION (-1) once the row has left the adapter.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(video, holder.getBindingAdapterPosition()));
        holder.itemView.findViewById(R.id.video_item_more).setOnClickListener(v ->
                listener.onMoreClick(v, video, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
