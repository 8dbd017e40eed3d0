/*
 * Builds ranking cards for a RecyclerView, each showing a section title and the first three sub
 * items with cover, title, author picture and author name. ListAdapter diffs the list by id and
 * equality, and each list change rebinds every row in full. A full bind fills the views and caches
 * the per-row view lists in the holder, then updateEffectViews sets each sub item's loading,
 * playing or hidden indicator from PlayStateHolder. onLoadingStateChanged later reruns only that
 * indicator step through the PAYLOAD_LOADING payload, so it relies on each holder having been
 * fully bound first.
 */
package app.charts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.utils.DisplayUtils
import kx.music.equalizer.player.view.EqualizerView
import res.Placeholders
import playback.PlayStateHolder
import ui.binding.ItemRankingBinding
import image.CoverImageLoader

class RankingAdapter(
    section: SectionType,
    val playClick: (Int, SectionType, String) -> Unit,
    val rankClick: (MusicItem.Detail, SectionType) -> Unit
) : ListAdapter<MusicItem.Detail, RankingAdapter.ViewHolder>(DiffCallback()) {

    /**
     * Starts null and changes only through updateSection.
     */
    private var section: SectionType? = null

    companion object {
        /**
         * Marks a rebind that refreshes only the play state indicators, leaving texts, images and
         * listeners as they are.
         */
        const val PAYLOAD_LOADING = "PAYLOAD_LOADING"
    }

    /**
     * Cards count as the same row when their ids match, and a matched row is redrawn only when the
     * two Detail objects are not equal.
     */
    class DiffCallback : DiffUtil.ItemCallback<MusicItem.Detail>() {
        override fun areItemsTheSame(old: MusicItem.Detail, new: MusicItem.Detail): Boolean {
            return old.id == new.id
        }

        override fun areContentsTheSame(old: MusicItem.Detail, new: MusicItem.Detail): Boolean {
            return old == new
        }
    }

    inner class ViewHolder(private val binding: ItemRankingBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * These lists are refilled on every bind and read by updateEffectViews by sub item index,
         * so a holder must be fully bound before any payload update touches it.
         */
        lateinit var progress: ArrayList<ProgressBar>
        lateinit var effectView: ArrayList<EqualizerView>
        lateinit var rlPlayBtn: ArrayList<RelativeLayout>
        lateinit var rootView: ArrayList<ConstraintLayout>
        /**
         * Read once from the inflated layout so that bind can restore it after a recycled holder
         * has sat at the first position.
         */
        private val defaultMarginStart =
            (binding.root.layoutParams as ViewGroup.MarginLayoutParams).marginStart

        init {
            // Each page takes 80% of the screen width
            val displayMetrics = itemView.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val layoutParams = itemView.layoutParams
            // For example, a 1080 px wide screen gives each card a width of 864 px.
            layoutParams.width = (screenWidth * 0.8).toInt()
            itemView.layoutParams = layoutParams
        }

        fun bind(item: MusicItem.Detail) {
            binding.tvSectionTitle.text = item.title
            // The three slots map to subItems 0, 1 and 2, so every item needs at least three sub
            // items or these loops throw IndexOutOfBoundsException.
            val imageViews = arrayListOf(binding.rankItem1.ivCover, binding.rankItem2.ivCover, binding.rankItem3.ivCover)
            val titleViews = arrayListOf(binding.rankItem1.tvTitle, binding.rankItem2.tvTitle, binding.rankItem3.tvTitle)
            val artistViews = arrayListOf(binding.rankItem1.ivAuthor, binding.rankItem2.ivAuthor, binding.rankItem3.ivAuthor)
            val durationViews = arrayListOf(binding.rankItem1.tvAuthor, binding.rankItem2.tvAuthor, binding.rankItem3.tvAuthor)
            rlPlayBtn = arrayListOf(binding.rankItem1.rlPlayBtn, binding.rankItem2.rlPlayBtn, binding.rankItem3.rlPlayBtn)
            effectView = arrayListOf(binding.rankItem1.effectView, binding.rankItem2.effectView, binding.rankItem3.effectView)
            progress = arrayListOf(binding.rankItem1.progress, binding.rankItem2.progress, binding.rankItem3.progress)
            rootView = arrayListOf(binding.rankItem1.rankingItem, binding.rankItem2.rankingItem, binding.rankItem3.rankingItem)

            for (index in imageViews.indices) {
                CoverImageLoader.loadCover(item.subItems[index].cover_art, imageViews[index], Placeholders.cover)
            }
            for (index in titleViews.indices) {
                titleViews[index].text = item.subItems[index].title
            }
            // The tvAuthor views get the author name, while the ivAuthor views load the author
            // picture below.
            for (index in durationViews.indices) {
                durationViews[index].text = item.subItems[index].author_name
            }
            for (index in artistViews.indices) {
                CoverImageLoader.loadCover(item.subItems[index].author_picture, artistViews[index])
            }
            for (index in rootView.indices) {
                // The listener captures this bind's item and slot index and passes the sub item's
                // serverDataId; nothing happens when subType is null.
                rootView[index].setOnClickListener {
                    val subType = item.subType
                    if (subType != null) {
                        playClick(index, subType, item.subItems[index].serverDataId)
                    }
                }
            }
            binding.tvSectionTitle.setOnClickListener {
                val subType = item.subType
                if (subType != null) {
                    rankClick(
                        item,
                        subType
                    )
                }
            }
            val layoutParams = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            // The first card gets a 16 dp start margin and all others get the inflated default;
            // resetting is needed because a reused holder would otherwise keep 16 dp at a later
            // position.
            if (bindingAdapterPosition == 0) {
                layoutParams.marginStart = DisplayUtils.dpToPx(binding.root.context, 16)
                binding.root.layoutParams = layoutParams
            } else {
                layoutParams.marginStart = defaultMarginStart
                binding.root.layoutParams = layoutParams
            }
        }
    }

    /**
     * Bind runs before updateEffectViews because it assigns the lateinit view lists that the
     * indicator update indexes.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        updateEffectViews(position, holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Empty payloads mean a full bind; a list containing PAYLOAD_LOADING refreshes only the
        // indicators, and any other payload leaves the row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when {
                payloads.contains(PAYLOAD_LOADING) -> updateEffectViews(position, holder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemRankingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    // Shows the play state only on the sub item that is currently playing
    private fun updateEffectViews(position: Int, holder: ViewHolder) {
        val model = getItem(position)
        // Only the sub item whose serverDataId is in PlayStateHolder.playingId can show an
        // indicator: Loading shows the spinner, Playing shows and starts the equalizer, and
        // Paused, Stopped or Idle hide everything.
        for (index in model.subItems.indices) {
            if (PlayStateHolder.playingId.contains(model.subItems[index].serverDataId)) {
                // A state not listed here falls to the empty branch and leaves the views as they
                // were.
                when (PlayStateHolder.state.value) {
                    is PlayStateHolder.PlaybackStatus.Loading -> {
                        holder.rlPlayBtn[index].visibility = View.VISIBLE
                        holder.progress[index].visibility = View.VISIBLE
                        holder.effectView[index].visibility = View.GONE
                        holder.effectView[index].stop()
                    }
                    is PlayStateHolder.PlaybackStatus.Playing -> {
                        holder.rlPlayBtn[index].visibility = View.VISIBLE
                        holder.progress[index].visibility = View.GONE
                        holder.effectView[index].visibility = View.VISIBLE
                        holder.effectView[index].start()
                    }
                    is PlayStateHolder.PlaybackStatus.Paused, is PlayStateHolder.PlaybackStatus.Stopped -> {
                        holder.rlPlayBtn[index].visibility = View.GONE
                        holder.progress[index].visibility = View.GONE
                        holder.effectView[index].visibility = View.GONE
                        holder.effectView[index].stop()
                    }
                    is PlayStateHolder.PlaybackStatus.Idle -> {
                        holder.rlPlayBtn[index].visibility = View.GONE
                        holder.progress[index].visibility = View.GONE
                        holder.effectView[index].visibility = View.GONE
                        holder.effectView[index].stop()
                    }
                    else -> {}
                }
            } else {
                // Every other sub item is hidden and its equalizer stopped, which clears
                // indicators a recycled holder kept from an earlier row.
                holder.rlPlayBtn[index].visibility = View.GONE
                holder.progress[index].visibility = View.GONE
                holder.effectView[index].visibility = View.GONE
                holder.effectView[index].stop()
            }
        }
    }

    override fun onCurrentListChanged(previousList: List<MusicItem.Detail>, currentList: List<MusicItem.Detail>) {
        super.onCurrentListChanged(previousList, currentList)
        // The first row's margin depends on its position, so every row is rebound.
        notifyItemRangeChanged(0, currentList.size)
    }

    fun updateSection(section: SectionType) {
        this.section = section
    }

    fun onLoadingStateChanged(state: PlayStateHolder.PlaybackStatus) {
        // The state argument is not read; each rebound row reads PlayStateHolder.state itself, and
        // the payload spans every row so only indicators change.
        notifyItemRangeChanged(0, currentList.size, PAYLOAD_LOADING)
    }
}
