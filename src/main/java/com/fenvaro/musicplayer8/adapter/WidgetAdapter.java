/*
 * Shows a fixed grid of four widget previews for the picker. Each row shows a preview image and
 * its size label, taken by position from two parallel arrays. The row count comes from the preview
 * array, and a tap reports the row's adapter position through the optional listener.
 */
package com.fenvaro.musicplayer8.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.pro.R;

/**
 * The widget sizes of the picker, in its order: 3x3, 4x3 list, 2x2, 4x1; a tap reports the
 * position.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Runs parallel with SIZES: index i of both arrays describes the same widget, so both must
     * keep the same order and length.
     */
    private static final int[] PREVIEWS = {R.drawable.widget_preview_3x3, R.drawable.widget_preview_4x3_list,
            R.drawable.widget_preview_2x2_player, R.drawable.widget_preview_4x1_player};
    private static final String[] SIZES = {"3x3", "4x3", "2x2", "4x1"};
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.image.setImageResource(PREVIEWS[position]);
        holder.size.setText(SIZES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener and position are read at click time, so a listener set after
                    // binding is still used.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only PREVIEWS is counted, so SIZES must have at least as many entries.
        return PREVIEWS.length;
    }

    /**
     * Holds the image and label views of one row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView size;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_widget_item);
            size = itemView.findViewById(R.id.tv_widget_item);
        }
    }
}
