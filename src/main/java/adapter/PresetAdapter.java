/*
 * Lists the preset names as single-TextView rows, marks the row at the selected index, and reports
 * taps to one Listener by row position. The preset count and names come from
 * WidgetBroadcaster.presetNameIds, and getPresetName resolves one of them to text through the
 * context.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import effect.WidgetBroadcaster;
import kx.music.equalizer.player.pro.R;

/**
 * The built-in presets of the sound-effect screen; the selected one (-1 none) is marked.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.Holder> {
    private final Context context;
    private final int[] nameIds = WidgetBroadcaster.presetNameIds();
    /**
     * -1 matches no row, so nothing is marked until setSelected is called with a real position.
     */
    private int selected = -1;
    private Listener listener;

    public PresetAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Redraws every row, so the old mark is cleared as the new one is set.
        notifyDataSetChanged();
    }

    public String getPresetName(int position) {
        return context.getString(nameIds[position]);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_effect_preset, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView name = (TextView) holder.itemView;
        name.setText(nameIds[position]);
        name.setSelected(position == selected);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than taken from the bind, so it
                    // stays correct after rows move. It is RecyclerView.NO_POSITION once the row
                    // is no longer bound.
                    listener.onPresetSelected(holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return nameIds.length;
    }

    public interface Listener {
        void onPresetSelected(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
