/*
 * Shows a single-choice list of option strings from the ArrayIds.options resource, one radio row
 * per entry, and reports taps to a listener by index. selectedIndex marks the checked row, with -1
 * meaning none. setSelectedIndex and setDuration change this state and then ask for row refreshes,
 * which reach bindItem through onBindViewHolder. The last row can also show a formatted duration,
 * but only while it is the selected row and duration is positive.
 */
package app.ui.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.ArrayIds;
import res.LayoutIds;
import res.ViewIds;
import app.musicplayer.support.ViewUtils;
import utils.Formatter;

public class OptionListAdapter extends RecyclerView.Adapter {
    private OnItemClickListener itemClickListener;
    private String[] items;
    /**
     * -1 until setSelectedIndex is called, so at first no row's radio button is checked.
     */
    private int selectedIndex = -1;
    private int textColor;
    private int accentColor;
    private int tintColor;
    private long duration;

    public OptionListAdapter(Context context, int textColor, int accentColor, int tintColor) {
        items = context.getResources().getStringArray(ArrayIds.options);
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.tintColor = tintColor;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Worked case: with four options, selectedIndex 3 and duration 90000, row 3 is checked and its
     * durationView shows Formatter.formatDuration(90000). With selectedIndex 2, that same row
     * hides it. The view is hidden first so a recycled holder never keeps text from an earlier
     * row.
     */
    public void bindItem(OptionListAdapter.OptionViewHolder holder, int position) {
        holder.titleView.setText(items[position]);
        holder.radioButton.setChecked(selectedIndex == position);
        holder.durationView.setVisibility(View.GONE);
        if (position == items.length - 1 && position == selectedIndex && duration > 0) {
            holder.durationView.setText(Formatter.formatDuration(duration));
            holder.durationView.setVisibility(View.VISIBLE);
        }
        // The listener gets the position captured at bind time. itemClickListener is read at tap
        // time, so a listener set after binding still receives the call.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public OptionListAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItem, parent, false);
        return new OptionListAdapter.OptionViewHolder(view);
    }

    /**
     * Only the last row can show the duration, so only that row is refreshed. The payload is
     * ignored because onBindViewHolder here takes no payloads, so the row is rebound in full.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        notifyItemChanged(items.length - 1, ViewIds.durationView);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The old index must be notified before it is overwritten, or the previously checked row would
     * keep its radio button on.
     */
    public void setSelectedIndex(int selectedIndex) {
        // Refresh both the previously and the newly selected row
        notifyItemChanged(this.selectedIndex, ViewIds.radioButton);
        this.selectedIndex = selectedIndex;
        notifyItemChanged(this.selectedIndex, ViewIds.radioButton);
    }
    
    @Override
    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OptionListAdapter.OptionViewHolder)holder, position);
    }

    /**
     * Declared as an inner class so its constructor can read textColor, accentColor and tintColor
     * from the adapter. The colors are applied once, when the holder is created, not on each bind.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView titleView;
        private TextView durationView;

        public OptionViewHolder(View v) {
            super(v);
            radioButton = v.findViewById(ViewIds.radioButton);
            titleView = v.findViewById(ViewIds.titleView);
            durationView = v.findViewById(ViewIds.durationView);
            ViewUtils.tintView(radioButton, accentColor, tintColor);
            titleView.setTextColor(textColor);
            durationView.setTextColor(accentColor);
        }
    }

    /**
     * index is the adapter position of the tapped row, as captured in bindItem.
     */
    public interface OnItemClickListener {
        public void onItemClick(int index);
    }
}
