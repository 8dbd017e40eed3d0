/*
 * Binds MediaInfo rows of a video list and feeds androidx selection. SelectionListener maps
 * positions to MediaInfo keys and back by id, RecyclerCallback finds the row under a touch, and
 * the tracker given through setSelectionTracker decides which rows are activated. Each setter of
 * select mode, view type, playing id or search key redraws the whole list with
 * notifyDataSetChanged. submitList replaces all rows and drops nulls before running its callback.
 */
package ui.video

import android.content.Context
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import kx.music.equalizer.player.pro.R
import videomedia.MediaInfo

/**
 * The rows of a video list, as a list (view type 0) or a grid (1): title, length and size, the
 * playing video marked, a search's match shown, the selected rows activated.
 */
class VideoAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface Listener {
        fun onMoreClick(view: View, video: MediaInfo, position: Int)

        fun onItemClick(video: MediaInfo, position: Int)
    }

    /**
     * Rows are typed Any, but onBindViewHolder casts each one to MediaInfo. The selection classes
     * instead return null or -1 for any row that is not a MediaInfo.
     */
    private val rows = ArrayList<Any>()
    private var listener: Listener? = null
    private var tracker: SelectionTracker<MediaInfo>? = null
    /**
     * The value is -1 until setPlayingId is called, and a row is marked only when its video id
     * equals it.
     */
    private var playingId = -1L
    private var searchKey = ""

    /** "no_select_mode", "select_mode" (rows selected) or "un_select_mode" (selection emptied). */
    var selectMode = "no_select_mode"
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * This value is returned as the type of every row, yet onCreateViewHolder inflates
     * item_video_library whatever the type.
     */
    var viewType = 1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Returns a copy, so a caller can keep it while submitList clears and refills rows.
     */
    val currentList: List<Any> get() = ArrayList(rows)

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setSelectionTracker(tracker: SelectionTracker<MediaInfo>) {
        this.tracker = tracker
    }

    fun setPlayingId(id: Long) {
        playingId = id
        notifyDataSetChanged()
    }

    fun setSearchKey(key: String) {
        searchKey = key
        notifyDataSetChanged()
    }

    @JvmOverloads
    fun submitList(list: List<Any?>, committed: Runnable? = null) {
        rows.clear()
        // Nulls are dropped, so positions shift: [a, null, b] gives two rows, with b at position
        // 1.
        list.filterNotNullTo(rows)
        notifyDataSetChanged()
        // committed runs right after the swap and notify, on the caller's thread.
        committed?.run()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_library, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = rows[position] as MediaInfo
        val title = SpannableString(video.title)
        // Finds the first match, ignoring case, and an empty key gives -1 so nothing is coloured.
        // For example, key "cat" in "My Cat Video" gives 3, so the span covers characters 3 to 5.
        val match = if (searchKey.isEmpty()) -1 else video.title.indexOf(searchKey, ignoreCase = true)
        if (match >= 0) {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not
            // coloured.
            title.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.video_color_accent)),
                match, match + searchKey.length, 33)
        }
        val titleView = holder.itemView.requireViewById<TextView>(R.id.video_item_title)
        titleView.text = title
        titleView.isSelected = video.id == playingId
        // duration is divided by 1000 because formatElapsedTime takes seconds: 125000 gives
        // "2:05". The size goes through the platform's file size formatter.
        holder.itemView.requireViewById<TextView>(R.id.video_item_info).text =
            DateUtils.formatElapsedTime(video.duration / 1000) + "  " + Formatter.formatFileSize(context, video.size)
        // A row is activated only when a tracker is set and it reports the video as selected.
        holder.itemView.isActivated = tracker?.isSelected(video) == true
        // bindingAdapterPosition is read at click time, so the callback gets the row's current
        // position, which can be -1 while the row is being removed.
        holder.itemView.setOnClickListener { listener?.onItemClick(video, holder.bindingAdapterPosition) }
        val more = holder.itemView.requireViewById<View>(R.id.video_item_more)
        // The more button is visible only in no_select_mode, so both select_mode and
        // un_select_mode hide it.
        more.visibility = if (selectMode == "no_select_mode") View.VISIBLE else View.GONE
        more.setOnClickListener { listener?.onMoreClick(it, video, holder.bindingAdapterPosition) }
    }

    /** The videos are the selection's keys. */
    class SelectionListener(private val adapter: VideoAdapter) : ItemKeyProvider<MediaInfo>(SCOPE_MAPPED) {
        /**
         * A position outside rows, or a row that is not a MediaInfo, gives a null key.
         */
        override fun getKey(position: Int): MediaInfo? = adapter.rows.getOrNull(position) as? MediaInfo

        /**
         * Keys are matched by id, not identity, so a reloaded MediaInfo with the same id finds its
         * row. The result is -1 when no row has that id.
         */
        override fun getPosition(key: MediaInfo): Int = adapter.rows.indexOfFirst { (it as? MediaInfo)?.id == key.id }
    }

    /** The video row under a touch. */
    class RecyclerCallback(private val recyclerView: RecyclerView) : ItemDetailsLookup<MediaInfo>() {
        override fun getItemDetails(e: MotionEvent): ItemDetails<MediaInfo>? {
            // A touch outside every child returns null, so the tracker ignores it.
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
            val position = recyclerView.getChildAdapterPosition(child)
            // getChildAdapterPosition may return -1, and getOrNull then yields null. The adapter
            // must be a VideoAdapter for this cast to hold.
            val key = (recyclerView.adapter as VideoAdapter).rows.getOrNull(position) as? MediaInfo ?: return null
            return object : ItemDetails<MediaInfo>() {
                override fun getPosition(): Int = position

                override fun getSelectionKey(): MediaInfo = key
            }
        }
    }
}
