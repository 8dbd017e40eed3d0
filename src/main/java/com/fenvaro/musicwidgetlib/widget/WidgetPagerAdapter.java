/*
 * Builds one page per drawable id of the array given at construction: each page is a new ImageView
 * added to the pager, returned as its own key, and removed again when the pager drops it.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of the add-widget dialog: one preview picture each.
 */
public class WidgetPagerAdapter extends PagerAdapter {
    private final Context context;
    private final int[] previewIds;

    public WidgetPagerAdapter(Context context, int[] previewIds) {
        this.context = context;
        this.previewIds = previewIds;
    }

    @Override
    public int getCount() {
        return previewIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // position runs from 0 to previewIds.length - 1, as getCount reports.
        image.setImageResource(previewIds[position]);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
