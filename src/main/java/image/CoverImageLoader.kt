package image

import android.widget.ImageView
import com.bumptech.glide.Glide
import kx.music.equalizer.player.pro.R

/** Loads an online song's cover into an image view, with a placeholder while loading or missing. */
object CoverImageLoader {
    fun load(url: String?, view: ImageView) {
        Glide.with(view)
            .load(url)
            .placeholder(R.drawable.net_song_cover_placeholder)
            .error(R.drawable.net_song_cover_placeholder)
            .into(view)
    }
}
