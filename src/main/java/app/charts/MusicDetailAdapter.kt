/*
 * Shows a list of MusicItem.Detail rows, each with a title, a cover, a play area and a row click,
 * for one fixed SectionType. ListAdapter diffs submitted lists by id, and after every submit all
 * rows are rebound so the first row's extra margin stays correct. The play-state views (progress
 * spinner, effect animation, play icon) follow PlayStateHolder. A "PAYLOAD_LOADING" rebind
 * refreshes only those views and leaves the title, cover and listeners alone. Both
 * onBindViewHolder overloads go through bindPayloads and bindItem.
 */
package app.charts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.utils.DisplayUtils
import ui.binding.ItemDetailBinding
import image.CoverImageLoader
import playback.PlayStateHolder

/**
 * 音乐列表适配器
 */
class MusicDetailAdapter(
    val playClick: (Int, SectionType, String) -> Unit,
    val menuClick: ((MusicItem.Detail, Int, SectionType, String) -> Unit)?,
    val section: SectionType
) : ListAdapter<MusicItem.Detail, MusicDetailAdapter.DetailViewHolder>(DetailDiffCallback()) {

    inner class DetailViewHolder(val binding: ItemDetailBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The start margins from the layout are read once, when the holder is created and before
         * any bind changes them, so a recycled holder can restore them when it moves away from
         * position 0.
         */
        private val defaultArtMarginStart = (binding.ivArt.layoutParams as ViewGroup.MarginLayoutParams).marginStart
        private val defaultTitleMarginStart = (binding.tvTitle.layoutParams as ViewGroup.MarginLayoutParams).marginStart

        fun bind(item: MusicItem.Detail) {
            binding.tvTitle.setText(item.title)

            //播放
            binding.layoutPlay.setOnClickListener { playClick(bindingAdapterPosition, section, item.type) }
            //菜单
            binding.root.setOnClickListener {
                // When menuClick is null, a row click does nothing.
                menuClick?.invoke(item, bindingAdapterPosition, section, item.type)
            }

            val lp1 = binding.ivArt.layoutParams as ViewGroup.MarginLayoutParams
            val lp2 = binding.tvTitle.layoutParams as ViewGroup.MarginLayoutParams
            // Holders are recycled between positions, so both branches must set the margins.
            // Without the else branch, a holder once shown at position 0 would keep its 16dp
            // margin at every later position.
            if (bindingAdapterPosition == 0) {
                lp1.marginStart = DisplayUtils.dpToPx(binding.ivArt.context, 16)
                binding.ivArt.setLayoutParams(lp1)

                lp2.marginStart = DisplayUtils.dpToPx(binding.tvTitle.context, 16)
                binding.tvTitle.setLayoutParams(lp2)
            } else {
                lp1.marginStart = defaultArtMarginStart
                binding.ivArt.setLayoutParams(lp1)

                lp2.marginStart = defaultTitleMarginStart
                binding.tvTitle.setLayoutParams(lp2)
            }

            // The cover is loaded into the same ivArt view whose margin was just set.
            CoverImageLoader.loadCover(item.cover_art, binding.ivArt)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val binding = ItemDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DetailViewHolder(binding)
    }

    override fun onCurrentListChanged(previousList: List<MusicItem.Detail>, currentList: List<MusicItem.Detail>) {
        // A list change reaches this callback only after the diff has been applied.
        super.onCurrentListChanged(previousList, currentList)
        // The first row's margin depends on its position, so every row is rebound.
        notifyItemRangeChanged(0, currentList.size)
    }

    fun setLoadingState(state: PlayStateHolder.PlaybackStatus) {
        // Every row gets the payload, so only updatePlayState runs for each. Each row reads the
        // current status from PlayStateHolder.playState itself.
        this.notifyItemRangeChanged( 0, currentList.size, "PAYLOAD_LOADING")
    }

    fun bindItem(holder: DetailViewHolder, i: Int) {
        // A full bind sets the title, listeners, margins and cover, then the play-state views.
        val item = getItem(i)
        holder.bind(item)
        updatePlayState(i, holder)
    }

    private fun updatePlayState(i: Int, holder: DetailViewHolder) {
        // Only rows whose type is in PlayStateHolder.currentType show the live status; every other
        // row gets the idle look. For example, Loading shows the spinner and hides and stops the
        // effect and the icon.
        if (PlayStateHolder.currentType.contains(getItem(i).type)) {
            // Any status not matched below leaves the three views as the last bind set them.
            when (PlayStateHolder.playState.value) {
                is PlayStateHolder.PlaybackStatus.Loading -> {
                    holder.binding.progress.visibility = View.VISIBLE
                    holder.binding.effectView.visibility = View.GONE
                    holder.binding.ivPlayIcon.visibility = View.GONE
                    // The effect is stopped on every path where it is hidden, so the animation
                    // never keeps running out of sight.
                    holder.binding.effectView.stop()
                }

                is PlayStateHolder.PlaybackStatus.Playing -> {
                    holder.binding.progress.visibility = View.GONE
                    holder.binding.effectView.visibility = View.VISIBLE
                    holder.binding.ivPlayIcon.visibility = View.GONE
                    holder.binding.effectView.start()
                }

                is PlayStateHolder.PlaybackStatus.Paused -> {
                    holder.binding.progress.visibility = View.GONE
                    holder.binding.effectView.visibility = View.GONE
                    holder.binding.ivPlayIcon.visibility = View.VISIBLE
                    holder.binding.effectView.stop()
                }

                is PlayStateHolder.PlaybackStatus.Stopped -> {
                    holder.binding.progress.visibility = View.GONE
                    holder.binding.effectView.visibility = View.GONE
                    holder.binding.ivPlayIcon.visibility = View.VISIBLE
                    holder.binding.effectView.stop()
                }

                else -> {}
            }
        } else {
            holder.binding.progress.visibility = View.GONE
            holder.binding.effectView.visibility = View.GONE
            holder.binding.ivPlayIcon.visibility = View.VISIBLE
            holder.binding.effectView.stop()
        }
    }

    fun bindPayloads(
        holder: DetailViewHolder,
        i: Int,
        payloads: MutableList<Any>
    ) {
        // Empty payloads mean a full bind. A list that contains "PAYLOAD_LOADING" refreshes only
        // the play state. Any other payload changes nothing.
        if (payloads.isEmpty()) {
            bindItem(holder, i)
        } else if (payloads.contains("PAYLOAD_LOADING")) {
            updatePlayState(i, holder)
        }
    }

    override fun onBindViewHolder(
        holder: DetailViewHolder,
        position: Int
    ) {
        bindItem(holder, position)
    }

    /**
     * RecyclerView binds through this overload, so payload and full binds both end up in
     * bindPayloads.
     */
    override fun onBindViewHolder(
        holder: DetailViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindPayloads(holder, position, payloads)
    }

    class DetailDiffCallback : DiffUtil.ItemCallback<MusicItem.Detail>() {
        override fun areContentsTheSame(old: MusicItem.Detail, detail: MusicItem.Detail): Boolean {
            return old == detail
        }

        /**
         * Rows with the same id count as the same item, and changed contents (compared by equals)
         * trigger a rebind of that row.
         */
        override fun areItemsTheSame(old: MusicItem.Detail, detail: MusicItem.Detail): Boolean {
            return old.id == detail.id
        }
    }
}
