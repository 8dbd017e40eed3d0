/*
 * Binds a song row's root ConstraintLayout to its cover, title and artist views by ID, and throws
 * a NullPointerException naming the first missing one.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import res.ViewIds;

/**
 * View binding for a song list item.
 */
public final class SongItemBinding implements ViewBinding {
    private final ConstraintLayout root;
    public final ShapeableImageView cover;
    public final TextView title;
    public final TextView artist;

    private SongItemBinding(
        ConstraintLayout root,
        ShapeableImageView cover,
        TextView title,
        TextView artist
    ) {
        this.root = root;
        this.cover = cover;
        this.title = title;
        this.artist = artist;
    }

    /**
     * Checks the cover, then the title, then the artist; with the title missing, for example,
     * missingId is the title ID and the artist is never looked up.
     */
    public static SongItemBinding bind(View view) {
        int missingId;
        ShapeableImageView cover = ViewBindings.findChildViewById(view, ViewIds.songCover);
        if (cover == null) {
            missingId = ViewIds.songCover;
        } else {
            TextView title = ViewBindings.findChildViewById(view, ViewIds.songTitle);
            if (title == null) {
                missingId = ViewIds.songTitle;
            } else {
                TextView artist = ViewBindings.findChildViewById(view, ViewIds.songArtist);
                if (artist != null) {
                    // The root is cast to ConstraintLayout only after all three views are found;
                    // any other view type throws ClassCastException.
                    return new SongItemBinding((ConstraintLayout) view, cover, title, artist);
                }

                missingId = ViewIds.songArtist;
            }
        }

        // The resource name, in package:type/entry form, lets the message identify which required
        // view the layout lacks.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
