/*
 * Adapts Glide's bitmap callback to a hook that subclasses implement, which takes the bitmap as an
 * Object and Glide's transition wrapped in ImageTransition; clearing the load does nothing here.
 */
package imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import imagetransition.ImageTransition;

/**
 * A Glide target for a bitmap, handed to onResourceReady with its transition.
 */
public abstract class ImageTarget extends CustomTarget<Bitmap> {

    public abstract void onResourceReady(Object resource, ImageTransition transition);

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // Glide may pass a null transition, and it is wrapped as is, so ImageTransition.transition
        // can be null.
        onResourceReady((Object) resource, new ImageTransition(transition));
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
