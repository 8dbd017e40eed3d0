/*
 * Turns a list of items of any type into rows inflated from item_video_library, and leaves how a
 * row shows its item to a caller-supplied Binder. submit replaces the whole list, redraws every
 * row, then shows or hides an empty view.
 */
package lib.video.core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kx.music.equalizer.player.pro.R;

/**
 * The rows (item_video_library) of a video library list; the binder fills each row from its item.
 */
public class LibraryRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Binder<T> {
        void bind(RecyclerView.ViewHolder holder, T item);
    }

    /**
     * Held by reference: submit clears and refills this same list, so the caller's list passed to
     * the constructor changes with it.
     */
    private final List<T> items;
    private final Binder<T> binder;

    public LibraryRowAdapter(List<T> items, Binder<T> binder) {
        this.items = items;
        this.binder = binder;
    }

    /** Shows the list, and the empty view when it has no items. */
    public void submit(List<? extends T> list, View emptyView) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A plain anonymous holder keeps no view references, so the binder finds its views through
        // itemView on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_library, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        binder.bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
