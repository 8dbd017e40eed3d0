/*
 * Fills a grid from a list of ImageItem. Each entry's id is the item id, and Glide draws its path
 * into a square cell. A recycled cell keeps its size and scale and is only given a new image.
 */
package kx.music.equalizer.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import kx.music.equalizer.player.model.ImageItem;

/**
 * The gallery grid of ImageSelectActivity: one square thumbnail per image.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private List<ImageItem> images;

    public ImageGridAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return images.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly made cells get the scale type and size; reused ones already have them.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A 110 dp square: at density 3.0 this gives 330 by 330 px.
            int size = (int) (context.getResources().getDisplayMetrics().density * 110);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Loading again on every call gives a reused cell the image of its new position.
        Glide.with(context).load(images.get(position).getPath()).into(view);
        return view;
    }
}
