/*
 * Shows the given items as a focusable popup list, each row showing its NamedItem name. A tap
 * closes the popup and reports the tapped row's position to the listener.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import kx.music.equalizer.player.pro.R;
import named.NamedItem;

/**
 * Drop-down list of the adjust screen's second label (the loudness levels).
 */
public class EffectItemMenu extends PopupWindow {
    private Listener listener;

    public EffectItemMenu(Context context, List items, int width, int height) {
        super(width, height);
        // Being focusable lets the popup take touches, and a tap outside it or the back key closes
        // it.
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.effect_preset_bg, null));
        ListView list = new ListView(context);
        // getView casts each item to NamedItem, so every element of items must be one. A recycled
        // convertView is reused, and only its text is reset.
        list.setAdapter(new ArrayAdapter<Object>(context, R.layout.item_effect_preset, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.item_effect_preset, parent, false));
                row.setText(((NamedItem) getItem(position)).getName());
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes on every tap. With no listener set, closing is all a tap does.
            dismiss();
            if (listener != null) {
                listener.onItemSelected(position);
            }
        });
        setContentView(list);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemSelected(int position);
    }
}
