/*
 * Builds a popup holding a scrollable column with one row per preset. When isCustom is set, a last
 * row offers to save the current bands. Every tap first dismisses the popup and then calls the
 * listener if one is set: the row body applies the preset, its edit button edits it, and the last
 * row adds a new one.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import kx.music.equalizer.player.pro.R;
import named.NamedItem;

/**
 * Drop-down list of the saved presets: a tap applies one, its edit button renames or deletes it;
 * while the bands are custom, a last row saves them as a new preset.
 */
public class SavedPresetMenu extends PopupWindow {
    private Listener listener;

    /**
     * Each element of presets must be a NamedItem, since each is cast. Row order, and the position
     * passed to the listener, follow the list order.
     */
    public SavedPresetMenu(Context context, List presets, boolean isCustom, int width, int height) {
        super(width, height);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.effect_preset_bg, null));
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < presets.size(); i++) {
            // These are copied into finals so that each row's click handlers keep their own
            // position and item.
            final int position = i;
            final NamedItem item = (NamedItem) presets.get(i);
            View row = inflater.inflate(R.layout.item_saved_preset, rows, false);
            ((TextView) row.findViewById(R.id.effect_saved_name)).setText(item.getName());
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onPresetApplied(position, item);
                }
            });
            row.findViewById(R.id.effect_saved_edit).setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onPresetEdit(position, item);
                }
            });
            rows.addView(row);
        }
        if (isCustom) {
            // The save row reuses the single-TextView layout of the effect list, so it looks like
            // a plain list entry.
            TextView add = (TextView) inflater.inflate(R.layout.item_effect_preset, rows, false);
            add.setText(R.string.effect_save_current);
            add.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onPresetAdd();
                }
            });
            rows.addView(add);
        }
        // The ScrollView lets a long list scroll within the popup's fixed height.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        setContentView(scroll);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onPresetApplied(int position, NamedItem item);

        void onPresetEdit(int position, NamedItem item);

        void onPresetAdd();
    }
}
