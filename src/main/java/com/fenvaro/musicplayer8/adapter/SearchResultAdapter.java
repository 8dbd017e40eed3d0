/*
 * Shows a mixed list of search results. Each row has an icon and two text lines chosen by the
 * item's class: songs show title and artist, playlists show name and count, and anything else is
 * treated as an album. The adapter keeps the list reference the caller passed, so changes made by
 * the caller show after the caller notifies. Taps are reported as the row's current adapter
 * position through the optional listener.
 */
package com.fenvaro.musicplayer8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kx.music.equalizer.player.pro.R;
import model.Album;
import model.Playlist2;
import model.Song;

/**
 * The rows of the search screen: songs (type 0), playlists (1) and albums (2).
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {
    private final Context context;
    /**
     * Holds Song, Playlist2 or Album objects.
     */
    private final List<Object> items;
    private OnItemClickListener listener;

    public SearchResultAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Anything that is neither a Song nor a Playlist2 gets type 2.
        return item instanceof Song ? 0 : item instanceof Playlist2 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used, so every row inflates the same layout.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recycler_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Song) {
            holder.icon.setImageResource(R.drawable.ic_songs);
            holder.line1.setText(((Song) item).getTitle());
            holder.line2.setText(((Song) item).getArtist());
        } else if (item instanceof Playlist2) {
            holder.icon.setImageResource(R.drawable.ic_playlist);
            holder.line1.setText(((Playlist2) item).getName());
            // The playlist's count is shown as a plain number.
            holder.line2.setText(String.valueOf(((Playlist2) item).getCount()));
        } else {
            // Every other item is cast to Album, so an item of any other class throws
            // ClassCastException here.
            holder.icon.setImageResource(R.drawable.ic_albums);
            holder.line1.setText(((Album) item).getTitle());
            holder.line2.setText(((Album) item).getArtist());
        }
        // The listener and position are read at click time, so a listener set later is used and
        // the position stays right after rows move.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the three views once per inflated row, so binding does no searching.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView line1;
        final TextView line2;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
        }
    }
}
