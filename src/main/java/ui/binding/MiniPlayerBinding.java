/*
 * Binds the mini player's root ConstraintLayout to seven child views by ID, checking them in a
 * fixed order and stopping at the first one that is missing. The missing ID is kept in tag and
 * turned into a resource name for a NullPointerException message, so no binding is built unless
 * every lookup succeeds. The root view also serves as the container field.
 */
package ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kx.music.equalizer.player.view.EqualizerView;
import com.google.android.material.imageview.ShapeableImageView;

import res.ViewIds;

/**
 * View binding for the mini player layout.
 */
public final class MiniPlayerBinding implements ViewBinding {
    /**
     * Same object as container; both come from the view passed to bind.
     */
    private final ConstraintLayout root;
    public final EqualizerView equalizer;
    public final ShapeableImageView albumArt;
    public final ShapeableImageView thumbnail;
    public final ProgressBar progressBar;
    /**
     * Not a child lookup: bind stores the root view here.
     */
    public final ConstraintLayout container;
    public final RelativeLayout progressContainer;
    public final TextView title;
    public final TextView artist;

    private MiniPlayerBinding(
        ConstraintLayout root,
        EqualizerView equalizer,
        ShapeableImageView albumArt,
        ShapeableImageView thumbnail,
        ProgressBar progressBar,
        ConstraintLayout container,
        RelativeLayout progressContainer,
        TextView title,
        TextView artist
    ) {
        this.root = root;
        this.equalizer = equalizer;
        this.albumArt = albumArt;
        this.thumbnail = thumbnail;
        this.progressBar = progressBar;
        this.container = container;
        this.progressContainer = progressContainer;
        this.title = title;
        this.artist = artist;
    }

    public static MiniPlayerBinding bind(View view) {
        // Holds the first missing ID as a boxed Integer; it is unboxed again for getResourceName.
        Object tag;
        // Lookup order is equalizer, album art, thumbnail, progress bar, progress container,
        // title, artist. If the thumbnail is missing, tag gets its ID and the later views are
        // never looked up.
        EqualizerView equalizer = ViewBindings.findChildViewById(view, ViewIds.miniPlayerEqualizer);
        if (equalizer == null) {
            tag = ViewIds.miniPlayerEqualizer;
        } else {
            ShapeableImageView albumArt = ViewBindings.findChildViewById(view, ViewIds.miniPlayerAlbumArt);
            if (albumArt == null) {
                tag = ViewIds.miniPlayerAlbumArt;
            } else {
                ShapeableImageView thumbnail = ViewBindings.findChildViewById(view, ViewIds.miniPlayerThumbnail);
                if (thumbnail == null) {
                    tag = ViewIds.miniPlayerThumbnail;
                } else {
                    ProgressBar progressBar = ViewBindings.findChildViewById(view, ViewIds.miniPlayerProgress);
                    if (progressBar == null) {
                        tag = ViewIds.miniPlayerProgress;
                    } else {
                        // The cast runs only after the first four views are found; if one of those
                        // is absent, a missing-view error is thrown before any ClassCastException.
                        ConstraintLayout container = (ConstraintLayout) view;
                        RelativeLayout progressContainer = ViewBindings.findChildViewById(view, ViewIds.miniPlayerProgressContainer);
                        if (progressContainer == null) {
                            tag = ViewIds.miniPlayerProgressContainer;
                        } else {
                            TextView title = ViewBindings.findChildViewById(view, ViewIds.miniPlayerTitle);
                            if (title == null) {
                                tag = ViewIds.miniPlayerTitle;
                            } else {
                                TextView artist = ViewBindings.findChildViewById(view, ViewIds.miniPlayerArtist);
                                if (artist == null) {
                                    tag = ViewIds.miniPlayerArtist;
                                } else {
                                    // container is passed twice, once as the root and once as the
                                    // container field.
                                    return new MiniPlayerBinding(container, equalizer, albumArt, thumbnail, progressBar, container, progressContainer, title, artist);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a view is missing; (int) tag unboxes the stored ID.
        String resourceName = view.getResources().getResourceName((int)tag);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
