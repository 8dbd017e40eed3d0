/*
 * Wraps Glide to load song covers and avatars into image views, with a placeholder drawable while
 * loading and on error. The load that takes a Context decodes a bitmap through a custom target and
 * reports its average colour. The other loads hand the view straight to Glide, which ties the
 * request to that view.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.Glide
import kx.music.equalizer.player.pro.R

/** Loads an online song's cover into an image view, with a placeholder while loading or missing. */
object CoverImageLoader {
    /** Loads the cover, then gives its average colour, or null when it could not be loaded. */
    fun load(context: Context, url: String?, view: ImageView, onColor: (Int?) -> Unit) {
        Glide.with(context).asBitmap().load(url).placeholder(R.drawable.net_song_cover_placeholder)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    view.setImageBitmap(resource)
                    // Scaling the bitmap down to one filtered pixel blends all its colours, and
                    // that pixel's ARGB int is passed on as the average colour.
                    onColor(Bitmap.createScaledBitmap(resource, 1, 1, true).getPixel(0, 0))
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // On failure the fixed cover placeholder is set and onColor gets null.
                    view.setImageResource(R.drawable.net_song_cover_placeholder)
                    onColor(null)
                }

                // Glide calls this when it clears the request; the view shows the placeholder
                // rather than the cleared bitmap, which must no longer be drawn.
                override fun onLoadCleared(placeholder: Drawable?) {
                    view.setImageDrawable(placeholder)
                }
            })
    }

    fun load(url: String?, view: ImageView) {
        Glide.with(view)
            .load(url)
            .placeholder(R.drawable.net_song_cover_placeholder)
            .error(R.drawable.net_song_cover_placeholder)
            .into(view)
    }

    /**
     * loadCover and loadAvatar both pass straight to loadWithPlaceholder; loadCover only adds the
     * default cover placeholder.
     */
    fun loadCover(url: String?, view: ImageView, placeholder: Int = R.drawable.net_song_cover_placeholder) =
        loadWithPlaceholder(url, view, placeholder)

    fun loadWithPlaceholder(url: String?, view: ImageView, placeholder: Int) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    fun loadAvatar(url: String?, view: ImageView, placeholder: Int) = loadWithPlaceholder(url, view, placeholder)
}
