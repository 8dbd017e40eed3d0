/*
 * Shows a fixed list of four drawables as full-size pages, using one ImageView per page that is
 * built in code without a layout.
 */
package adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kx.music.equalizer.player.pro.R

/**
 * The four pages of the first-run guide, one picture each.
 */
class GuidePagerAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pictures = intArrayOf(R.drawable.ic_songs, R.drawable.ic_playlist, R.drawable.ic_albums, R.drawable.ic_artists)

    override fun getItemCount(): Int = pictures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(activity)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // CENTER_INSIDE scales a picture down to fit the page but never enlarges it.
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // No holder subclass is needed, because the bind step casts itemView back to ImageView.
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageResource(pictures[position])
    }
}
