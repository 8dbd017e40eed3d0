/*
 * Shows rows of an icon and a label and marks at most one row as selected by showing its
 * indicator. The selection is one stored position, with -1 meaning none. A row tap calls select,
 * which redraws the old and new rows, and then notifies the listener. The owner can also call
 * select to set the selection without a tap.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.R;
import option.IconItem;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    private List<IconItem> items;
    /**
     * Position of the selected row, or -1 until something is selected.
     */
    private int selected = -1;
    private OnIconSelectListener listener;

    public IconAdapter(List<IconItem> items) {
        this.items = items;
    }

    public interface OnIconSelectListener {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select, parent, false);

        return new IconViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(IconViewHolder holder, int position) {

        IconItem item = items.get(position);

        holder.icon.setImageResource(item.getIconRes());
        holder.label.setText(item.getLabel());

        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout is the same
        // whether or not it is selected.
        holder.indicator.setVisibility(
                selected == position
                        ? View.VISIBLE
                        : View.INVISIBLE);

        holder.itemView.setOnClickListener(v -> {

            select(position);

            // The listener runs after select, so it sees the new selection already applied.
            if (listener != null)
                listener.onItemClick(position);
        });
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, indicator;

        TextView label;

        public IconViewHolder(@NonNull View v) {

            super(v);

            icon = v.findViewById(R.id.imgCover);

            label = v.findViewById(R.id.tvLabel);

            indicator = v.findViewById(R.id.imgIndicator);
        }
    }

    public void setListener(OnIconSelectListener l) {

        listener = l;
    }

    /**
     * The old row is notified before the index changes and the new row after, so the old indicator
     * is hidden and the new one shown. Selecting the current position redraws that row twice.
     */
    public void select(int pos) {

        notifyItemChanged(selected);

        selected = pos;

        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {

        return items != null
                ? items.size()
                : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {

        super.onAttachedToRecyclerView(rv);

        // Each attach replaces the RecyclerView's layout manager with a new vertical
        // LinearLayoutManager.
        rv.setLayoutManager(
                new LinearLayoutManager(rv.getContext()));
    }
}
