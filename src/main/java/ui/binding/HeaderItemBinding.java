/*
 * Wraps layout item_header, whose root is cast to TextView, so the title field and the root view
 * are the same object.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;

/**
 * A heading row of the search results (layout item_header): the view is its title.
 */
public final class HeaderItemBinding {
    public final TextView title;

    private HeaderItemBinding(TextView title) {
        this.title = title;
    }

    public static HeaderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attach false, so the cast applies to the row itself.
        // It is added to parent afterwards only when attachToParent is true. A layout root that is
        // not a TextView throws ClassCastException here.
        TextView title = (TextView) inflater.inflate(R.layout.item_header, parent, false);
        if (attachToParent) parent.addView(title);
        return new HeaderItemBinding(title);
    }

    public View getRoot() {
        return title;
    }
}
