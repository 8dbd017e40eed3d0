/*
 * Binds a layout's root ConstraintLayout to its album-art image and equalizer views by ID, and
 * throws a NullPointerException naming the first missing view.
 */
package ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kx.music.equalizer.player.view.EqualizerView;
import com.google.android.material.imageview.ShapeableImageView;

import res.ViewIds;

public final class ArtworkEqualizerBinding implements ViewBinding {
    private final ConstraintLayout root;
    public final ShapeableImageView albumArt;
    public final EqualizerView equalizer;

    private ArtworkEqualizerBinding(
        ConstraintLayout root,
        ShapeableImageView albumArt,
        EqualizerView equalizer
    ) {
        this.root = root;
        this.albumArt = albumArt;
        this.equalizer = equalizer;
    }

    /**
     * The image is checked before the equalizer, so when both are missing the message names the
     * image. The root is cast to ConstraintLayout, so any other view type throws
     * ClassCastException.
     */
    public static ArtworkEqualizerBinding bind(View view) {
        ShapeableImageView albumArt = ViewBindings.findChildViewById(view, ViewIds.artworkImage);
        int missingId;
        if (albumArt == null) {
            missingId = ViewIds.artworkImage;
        } else {
            EqualizerView equalizer = ViewBindings.findChildViewById(view, ViewIds.artworkEqualizer);
            if (equalizer != null) {
                return new ArtworkEqualizerBinding((ConstraintLayout) view, albumArt, equalizer);
            }

            missingId = ViewIds.artworkEqualizer;
        }

        // getResourceName turns the int ID into its package:type/entry name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
