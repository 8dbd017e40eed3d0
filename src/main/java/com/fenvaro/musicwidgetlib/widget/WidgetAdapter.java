/*
 * Feeds a list of WidgetItem entries to a grid view: the count and cells come straight from the
 * list given at construction, and each cell shows the item's picture, forced to the given width,
 * and its size label. Taps go to the one registered listener, if any, with the cell's position.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import resources.music.widget.Ids;
import resources.music.widget.Layouts;

/**
 * The picker's grid: each widget's picture and size, at the given width; a tap reports the
 * position.
 */
public class WidgetAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        /**
         * viewId is the id of the tapped cell's root view, not of the picture or label inside it.
         */
        void onItemClick(int position, int viewId);
    }

    private final Context context;
    private final List<WidgetItem> items;
    private final int itemWidth;
    private OnItemClickListener listener;

    public WidgetAdapter(Context context, List<WidgetItem> items, int itemWidth) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(Layouts.widget_grid_item, parent, false);
        ImageView image = view.findViewById(Ids.iv_widget_item);
        image.setImageResource(items.get(position).getWidgetId());
        // Set on every bind, before the cell is laid out, so new and reused cells all get the same
        // width.
        image.getLayoutParams().width = itemWidth;
        ((TextView) view.findViewById(Ids.tv_widget_item)).setText(items.get(position).getName());
        // A new handler on each bind captures this call's position, so a reused cell reports its
        // current one; the listener is read at tap time, so taps with none set do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, v.getId());
                }
            }
        });
        return view;
    }
}
