package app.charts

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.utils.DisplayUtils
import compat.ColorResolver
import playback.PlayStateHolder
import res.ResourceColors
import res.Placeholders
import ui.binding.TrackItemBinding
import image.CoverImageLoader
import java.util.Locale

/**
 * Shows a list of track rows with cover, author avatar and titles, in either a wide layout (rows
 * 80% of the screen width) or a full-width list. It keeps a search highlight state and marks the
 * rows whose track is in the current play queue. It refreshes only parts of a row through string
 * payloads.
 */
class MusicDetailAdapter2(
    val moreClick: (Int, List<MusicItem.Detail>) -> Unit,
    val playClick: (Int, SectionType, String) -> Unit,
    val isWideLayout: Boolean =true,
    val showIndex: Boolean = false,
    val section: SectionType
) : ListAdapter<MusicItem.Detail, MusicDetailAdapter2.DetailViewHolder>(DetailDiffCallback()) {
    /**
     * Query whose matches get coloured; it is only used while highlightEnabled is true.
     */
    private var highlightText: String? = null
    private var highlightEnabled: Boolean = false

    // 设置标题和作者文本（按需高亮）
    private fun applyTitles(holder: DetailViewHolder, item: MusicItem.Detail) {
        // Copied to a local so the null check below smart-casts; a non-null query that is empty
        // also falls through to plain text.
        val query = highlightText
        if (highlightEnabled && !query.isNullOrEmpty()) {
            val context = holder.itemView.context
            holder.binding.tvTitle.text = highlightMatches(
                context,
                item.title,
                query
            )
            holder.binding.tvAuthor.text = highlightMatches(
                context,
                item.author_name,
                query
            )
        } else {
            holder.binding.tvTitle.text = item.title
            holder.binding.tvAuthor.text = item.author_name
        }
    }
    // 轻量高亮（大小写不敏感）
    private fun highlightMatches(context: Context, text: String?, query: String?): CharSequence {
        // Returns the text unchanged (or "" for null) when there is nothing to match, so callers
        // can always assign the result to a TextView.
        if (text.isNullOrEmpty() || query.isNullOrEmpty()) return text ?: ""
        val spannable = SpannableString(text)
        // Both sides are lowercased with Locale.ROOT, so matching ignores case whatever the device
        // language is.
        val lower = text.lowercase(Locale.ROOT)
        val q = query.lowercase(Locale.ROOT)
        // Marks every match, and each search starts at the end of the last one, so matches never
        // overlap: "Love Me Love" with query "love" gets spans [0,4) and [8,12), and "aaa" with
        // "aa" gets only [0,2).
        var start = lower.indexOf(q)
        while (start >= 0) {
            val end = start + query.length
            spannable.setSpan(ForegroundColorSpan(ColorResolver.getColor(context, ResourceColors.highlight)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = lower.indexOf(q, end)
        }
        return spannable
    }

    /**
     * DiffUtil treats two rows as the same track when their ids are equal, and redraws one only
     * when equals() reports a change.
     */
    class DetailDiffCallback : DiffUtil.ItemCallback<MusicItem.Detail>() {
        override fun areItemsTheSame(old: MusicItem.Detail, new: MusicItem.Detail) = old.id == new.id
        override fun areContentsTheSame(old: MusicItem.Detail, new: MusicItem.Detail) = old == new
    }
    /**
     * Used for the Playing state: title and author both take the highlight colour.
     */
    private fun applyPlainTextColor(holder: DetailViewHolder) {
        val textColor = ResourceColors.highlight
        holder.binding.tvTitle.setTextColor(ColorResolver.getColor(holder.binding.root.context, textColor))
        holder.binding.tvAuthor.setTextColor(ColorResolver.getColor(holder.binding.root.context, textColor))
    }
    /**
     * Normal colours, used for Loading, Paused, Stopped and tracks outside the queue.
     */
    private fun applyPlayingTextColor(holder: DetailViewHolder) {
        holder.binding.tvTitle.setTextColor(ColorResolver.getColor(holder.binding.root.context, ResourceColors.titleText))
        holder.binding.tvAuthor.setTextColor(ColorResolver.getColor(holder.binding.root.context, ResourceColors.subtitleText))
    }
    /**
     * Inner class, so bind can reach the adapter's callbacks, layout flags and text helpers.
     */
    inner class DetailViewHolder(val binding: TrackItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MusicItem.Detail) {
            applyTitles(this, item)  // 文本带高亮
            CoverImageLoader.loadWithPlaceholder(item.author_picture, binding.ivIcon,
                Placeholders.AVATAR
            )
            CoverImageLoader.load(item.cover_art, binding.ivArt)
            // bindingAdapterPosition is read when the click happens, not at bind time, so it still
            // points to the right row after rows move; moreClick gets the whole current list.
            binding.ivMore.setOnClickListener { moreClick(bindingAdapterPosition, currentList) }
            binding.root.setOnClickListener {
                // The serverDataId comes from the item captured at bind, while the position is
                // read at click time.
                playClick(bindingAdapterPosition,section, item.serverDataId)
            }
            val screenWidth = itemView.resources.displayMetrics.widthPixels
            // 设置 itemView 宽度为屏幕宽度的 80%
            val layoutParams = itemView.layoutParams
            val coverParams = binding.ivArt.layoutParams as ViewGroup.MarginLayoutParams
            if (isWideLayout) {
                // For example, a 1080 px wide screen gives rows 864 px wide.
                layoutParams.width = (screenWidth * 0.8).toInt()
                itemView.layoutParams = layoutParams
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }


            if (isWideLayout) {
                // In the wide layout only the first three rows (positions 0 to 2) get the 16 dp
                // start margin on the cover; all later rows get 0.
                val spacingInPx = if (bindingAdapterPosition < 3) {
                    DisplayUtils.dpToPx(binding.ivArt.context, 16) // 0,1,2
                } else {
                    0 // 3,4,...
                }
                coverParams.marginStart = spacingInPx
            } else {
                // 列表排布时，专辑封面统一有左边距
                coverParams.marginStart = DisplayUtils.dpToPx(binding.ivArt.context, 16)
            }
            binding.ivArt.layoutParams = coverParams
            // 控制索引显示和颜色
            binding.ivIndex.visibility = if (showIndex) View.VISIBLE else View.GONE
            if (showIndex) {
                // Position 0 shows "01" and position 9 shows "10"; from position 99 it shows three
                // digits ("100").
                binding.ivIndex.text = "%02d".format(bindingAdapterPosition + 1) // 1-based 编号，前导0
                // 设置颜色：前三名与其余使用不同颜色
                val colorResId = if (bindingAdapterPosition < 3) {
                    ResourceColors.topIndex
                } else {
                    ResourceColors.normalIndex
                }
                val colorInt = ColorResolver.getColor(binding.root.context, colorResId)
                binding.ivIndex.setTextColor(colorInt)
            }
        }
    }
    /**
     * Shows the play indicator only for tracks whose serverDataId is in the queue, and picks
     * spinner, effect or nothing from the current playback status.
     */
    private fun updatePlayState(position: Int, holder: DetailViewHolder) {
        val item = getItem(position)
        val binding = holder.binding
        // 只有当前播放队列包含 serverDataId 时才显示正在播放状态
        // 是当前队列中的歌曲
        if (PlayStateHolder.currentQueueIds().contains(item.serverDataId)) {
            // A status that matches none of the branches leaves the row's views as they were.
            when (PlayStateHolder.playbackState().value) {
                is PlayStateHolder.PlaybackStatus.Loading -> {
                    binding.progress.visibility = View.VISIBLE
                    binding.effectView.visibility = View.GONE
                    binding.rlPlayBtn.visibility = View.VISIBLE
                    binding.effectView.stop()
                    // While search highlighting is on, the base text colour is left as it is.
                    if (!highlightEnabled) {   // 没开搜索时才恢复播放颜色
                        applyPlayingTextColor(holder)
                    }

                }
                is PlayStateHolder.PlaybackStatus.Playing -> {
                    binding.progress.visibility = View.GONE
                    binding.effectView.visibility = View.VISIBLE
                    binding.rlPlayBtn.visibility = View.VISIBLE
                    binding.effectView.start()
                    if (!highlightEnabled) {
                        applyPlainTextColor(holder)
                    }
                }
                is PlayStateHolder.PlaybackStatus.Paused, is PlayStateHolder.PlaybackStatus.Stopped -> {
                    binding.progress.visibility = View.GONE
                    binding.effectView.visibility = View.GONE
                    binding.rlPlayBtn.visibility = View.GONE
                    binding.effectView.stop()
                    if (!highlightEnabled) {   // 没开搜索时才恢复播放颜色
                        applyPlayingTextColor(holder)
                    }
                }
                else -> {}
            }
            return
        }

        // 当前 item 不在播放队列中不显示正在播放
        binding.progress.visibility = View.GONE
        binding.effectView.visibility = View.GONE
        binding.rlPlayBtn.visibility = View.GONE
        if (!highlightEnabled) {   // 没开搜索时才恢复播放颜色
            applyPlayingTextColor(holder)
        }
    }

    /**
     * Each row reads the status from PlayStateHolder again inside updatePlayState.
     */
    fun showLoading(state: PlayStateHolder.PlaybackStatus) {
        notifyItemRangeChanged(0, currentList.size, PAYLOAD_LOADING)
    }

    /**
     * Stores the new query first so that the rebinding triggered below reads it; only titles are
     * redrawn, not covers or listeners.
     */
    fun setHighlight(enabled: Boolean, text: String?) {
        highlightEnabled = enabled
        highlightText = text
        notifyItemRangeChanged(0, itemCount, PAYLOAD_HIGHLIGHT)
    }

    companion object {
        /**
         * Payload keys for the partial-bind overload; RecyclerView can merge several into one
         * payload list.
         */
        private const val PAYLOAD_LOADING = "payload_loading"
        private const val PAYLOAD_HIGHLIGHT = "payload_highlight"
        private const val PAYLOAD_POSITION = "payload_position"
    }

    override fun onCurrentListChanged(previousList: List<MusicItem.Detail>, currentList: List<MusicItem.Detail>) {
        super.onCurrentListChanged(previousList, currentList)
        // Index number, top-three colour and cover margin depend on position, so every row is rebound.
        notifyItemRangeChanged(0, currentList.size, PAYLOAD_POSITION)
    }

    /**
     * Inflated with attachToRoot false, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DetailViewHolder(
        TrackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        // bind must run first: it sets the texts, and updatePlayState then sets their colours.
        holder.bind(getItem(position))
        updatePlayState(position, holder)
    }

    // 根据 payloads 局部刷新
    override fun onBindViewHolder(holder: DetailViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind, so this falls back to the two-argument
        // onBindViewHolder. Otherwise only the parts named by the payloads are refreshed;
        // PAYLOAD_POSITION rebinds the whole row without a change animation.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Each check is independent, so one bind can refresh the play state, the titles and the
        // whole row; a POSITION payload also runs the other two steps again.
        if (PAYLOAD_LOADING in payloads) updatePlayState(position, holder)
        if (PAYLOAD_HIGHLIGHT in payloads) applyTitles(holder, getItem(position))
        if (PAYLOAD_POSITION in payloads) onBindViewHolder(holder, position)
    }
}
