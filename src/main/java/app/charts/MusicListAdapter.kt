/*
 * A RecyclerView adapter that shows one list mixing header rows, a loading row and track rows,
 * where each track comes either from a network detail or a local song. Full binds fill a track
 * row's text, artwork, click callbacks and play indicator, and highlight the current query in the
 * title and author. notifyLoadingChanged sends a payload, and partial binds then refresh only each
 * track row's play indicator from the shared PlayStateHolder. Net and local tracks share one
 * holder type, so every bind resets each view it touches.
 */
package app.charts

import compat.ColorResolver
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.utils.DisplayUtils
import model.Song
import java.util.Locale
import app.music.artwork.MediaStoreHelper
import playback.PlayStateHolder
import res.Placeholders
import res.ResourceColors
import ui.binding.HeaderItemBinding
import ui.binding.LoadingItemBinding
import ui.binding.TrackItemBinding
import image.CoverImageLoader

class MusicListAdapter(
    private val netPlayClick: (MusicItem.Detail) -> Unit,
    private val netMoreClick: (MusicItem.Detail) -> Unit,
    private val localPlayClick: (Song) -> Unit,
    private val localMoreClick: (Song) -> Unit,
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Read only during full binds by highlightMatch; null or empty means no highlighting.
     */
    private var query: String? = null

    /**
     * Nothing is notified here, so rows already on screen keep their old highlighting until they
     * are rebound.
     */
    fun setQuery(value: String?) {
        query = value
    }

    /**
     * Marks every position with PAYLOAD_LOADING, so the partial onBindViewHolder redraws only play
     * indicators and leaves text and artwork as they are.
     */
    fun notifyLoadingChanged(state: PlayStateHolder.PlaybackStatus) {
        notifyItemRangeChanged(0, itemCount, PAYLOAD_LOADING)
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ListItem.Header -> VIEW_TYPE_HEADER
            is ListItem.Local -> VIEW_TYPE_LOCAL
            is ListItem.Net -> VIEW_TYPE_NET
            is ListItem.Loading -> VIEW_TYPE_LOADING
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Net and local items both fall to the else branch and share TrackViewHolder, so a
        // recycled holder may have shown the other kind before.
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                HeaderItemBinding.inflate(inflater, parent, false)
            )
            VIEW_TYPE_LOADING -> LoadingViewHolder(
                LoadingItemBinding.inflate(inflater, parent, false)
            )
            else -> TrackViewHolder(
                TrackItemBinding.inflate(inflater, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is HeaderViewHolder -> {
                if (item is ListItem.Header) {
                    holder.binding.title.text = item.text
                }
            }

            is LoadingViewHolder -> {
                // The loading animation is started again on every full bind of this row.
                holder.binding.loadingView.start()
            }

            is TrackViewHolder -> {
                // A track holder paired with a non-track item is left untouched.
                when (item) {
                    is ListItem.Net -> bindNetItem(holder, item.detail)
                    is ListItem.Local -> bindLocalItem(holder, item.song)
                    else -> Unit
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list asks for a full bind, as after a plain notify or a DiffUtil
        // content change.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Only the loading payload is handled; any other payload leaves the row unchanged.
        if (PAYLOAD_LOADING in payloads && holder is TrackViewHolder) {
            when (val item = getItem(position)) {
                is ListItem.Net -> updateDetailPlayState(holder, item.detail)
                is ListItem.Local -> updatePlayState(holder, item.song)
                else -> Unit
            }
        }
    }

    private fun bindNetItem(holder: TrackViewHolder, data: MusicItem.Detail) {
        // Runs first so the row starts from the same width and art margin, whatever the holder
        // showed before.
        resetArtLayout(holder)
        holder.binding.tvTitle.text = data.title.highlightMatch(holder.binding.root.context, query)
        holder.binding.tvAuthor.text = data.author_name.highlightMatch(holder.binding.root.context, query)

        // Net rows show the author avatar and local rows hide it, so both binds must set this
        // view.
        holder.binding.ivIcon.isVisible = true
        CoverImageLoader.loadAvatar(data.author_picture, holder.binding.ivIcon, Placeholders.AVATAR)
        CoverImageLoader.load(data.cover_art, holder.binding.ivArt)

        holder.binding.ivMore.isVisible = true
        // Listeners are replaced on every bind so a recycled row never calls back with the
        // previous item.
        holder.binding.ivMore.setOnClickListener { netMoreClick(data) }
        holder.binding.root.setOnClickListener { netPlayClick(data) }

        updateDetailPlayState(holder, data)
    }

    private fun bindLocalItem(holder: TrackViewHolder, song: Song) {
        resetArtLayout(holder)
        holder.binding.tvTitle.text = song.title.highlightMatch(holder.binding.root.context, query)
        holder.binding.tvAuthor.text = song.artist.highlightMatch(holder.binding.root.context, query)

        holder.binding.ivIcon.isVisible = false

        val resolvedCoverUrl = MediaStoreHelper.getCoverUri(
            holder.binding.root.context,
            song.id,
            song.albumId,
            0
        )
        CoverImageLoader.load(resolvedCoverUrl, holder.binding.ivArt)

        holder.binding.ivMore.isVisible = true
        holder.binding.ivMore.setOnClickListener { localMoreClick(song) }
        holder.binding.root.setOnClickListener { localPlayClick(song) }

        // Sets the play indicator immediately so a reused row does not keep the previous item's
        // indicator.
        updatePlayState(holder, song)
    }

    /**
     * A net row shows indicators only if its serverDataId is in playingServerDataId. The status
     * then picks the view: Loading shows the spinner and stops the effect, Playing shows and
     * starts the effect, and any other status hides everything. For example, a contained id with
     * status Loading gives progress and rlPlayBtn visible and effectView hidden.
     */
    private fun updateDetailPlayState(holder: TrackViewHolder, data: MusicItem.Detail) {
        val isPlaying = PlayStateHolder.playingServerDataId.contains(data.serverDataId)
        if (!isPlaying) {
            holder.binding.progress.isVisible = false
            holder.binding.effectView.isVisible = false
            holder.binding.rlPlayBtn.isVisible = false
            return
        }

        when (PlayStateHolder.status.value) {
            is PlayStateHolder.PlaybackStatus.Loading -> {
                holder.binding.progress.isVisible = true
                holder.binding.effectView.isVisible = false
                holder.binding.rlPlayBtn.isVisible = true
                holder.binding.effectView.stop()
            }

            is PlayStateHolder.PlaybackStatus.Playing -> {
                holder.binding.progress.isVisible = false
                holder.binding.effectView.isVisible = true
                holder.binding.rlPlayBtn.isVisible = true
                holder.binding.effectView.start()
            }

            else -> {
                holder.binding.progress.isVisible = false
                holder.binding.effectView.isVisible = false
                holder.binding.rlPlayBtn.isVisible = false
                holder.binding.effectView.stop()
            }
        }
    }

    /**
     * Local rows never show the spinner; the effect appears only when the key matches and status
     * is Playing, so a matching song that is still loading shows nothing. The isNotEmpty check
     * stops an empty playingKey from ever matching.
     */
    private fun updatePlayState(holder: TrackViewHolder, song: Song) {
        val isPlaying = PlayStateHolder.playingKey.isNotEmpty() &&
            PlayStateHolder.playingKey == PlayStateHolder.keyOf(song) &&
            PlayStateHolder.status.value is PlayStateHolder.PlaybackStatus.Playing

        holder.binding.progress.isVisible = false
        holder.binding.effectView.isVisible = isPlaying
        holder.binding.rlPlayBtn.isVisible = isPlaying

        if (isPlaying) {
            holder.binding.effectView.start()
        } else {
            holder.binding.effectView.stop()
        }
    }

    private fun resetArtLayout(holder: TrackViewHolder) {
        holder.binding.ivIndex.isVisible = false
        val layoutParams = holder.itemView.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.layoutParams = layoutParams

        // The cast assumes ivArt sits in a parent whose layout params carry margins; otherwise it
        // throws.
        val artParams = holder.binding.ivArt.layoutParams as ViewGroup.MarginLayoutParams
        val marginPx = holder.binding.ivArt.context.let {
            DisplayUtils.dpToPx(it, 16)
        }
        artParams.marginStart = marginPx
        holder.binding.ivArt.layoutParams = artParams
    }

    companion object {
        /**
         * These ids only need to be distinct; getItemViewType and onCreateViewHolder must agree on
         * them.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_NET = 1
        private const val VIEW_TYPE_LOCAL = 2
        private const val VIEW_TYPE_LOADING = 3
        private const val PAYLOAD_LOADING = "payload_loading"
    }

    // Colors every case-insensitive occurrence of the query; a null text becomes empty.
    private fun String?.highlightMatch(context: Context, query: String?): CharSequence {
        if (this == null || isEmpty() || query.isNullOrEmpty()) return this ?: ""
        val highlighted = SpannableString(this)
        // Both sides are lowercased with Locale.ROOT, so matching does not depend on the device
        // language; span indices from the lowered copy are applied to the original text.
        val lower = lowercase(Locale.ROOT)
        val lowerQuery = query.lowercase(Locale.ROOT)
        var start = lower.indexOf(lowerQuery)
        // Searching resumes at the end of each match, so matches never overlap. For example, "Love
        // Me Love" with query "love" gets spans [0,4) and [8,12), and "aaa" with query "aa" gets
        // only [0,2).
        while (start >= 0) {
            val end = start + query.length
            val color = ColorResolver.getColor(context, ResourceColors.highlight)
            highlighted.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = lower.indexOf(lowerQuery, end)
        }
        return highlighted
    }

    class HeaderViewHolder(
        val binding: HeaderItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    inner class TrackViewHolder(
        val binding: TrackItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class LoadingViewHolder(
        val binding: LoadingItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * Identity rules: headers match by text, net items by detail id, local items by song id and
     * path together, and any two loading rows count as the same. Items of different kinds never
     * match.
     */
    class DiffCallback : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(old: ListItem, new: ListItem): Boolean {
            return when {
                old is ListItem.Header && new is ListItem.Header -> old.text == new.text
                old is ListItem.Net && new is ListItem.Net -> old.detail.id == new.detail.id
                old is ListItem.Local && new is ListItem.Local -> {
                    old.song.id == new.song.id && old.song.path == new.song.path
                }
                old is ListItem.Loading && new is ListItem.Loading -> true
                else -> false
            }
        }

        override fun areContentsTheSame(old: ListItem, new: ListItem): Boolean {
            // Content equality relies on ListItem's own equals; when it returns false, the row is
            // rebound without a payload, which means a full bind.
            return old == new
        }
    }
}
