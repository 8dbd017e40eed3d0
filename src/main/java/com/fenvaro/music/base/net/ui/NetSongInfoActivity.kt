/*
 * Shows the details of one song that is handed over in memory through a static field. It fills the
 * cover, title, artist, subtitle and creation time first. It then shows a loading overlay while
 * the song's detail (style descriptions, lyrics and tags) is fetched on the IO dispatcher. The
 * fetched detail is written both onto the shared Song object and into the views, and the overlay
 * is hidden when the fetch ends. Lyrics longer than six lines are collapsed once layout is done,
 * and the arrow animates the height between the collapsed and full sizes.
 */
package com.fenvaro.music.base.net.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import model.Song
import res.ResourceColors
import res.StringRes
import image.CoverImageLoader
import app.hooks.MusicHooks
import app.music.MusicAppUtils
import databinding.NetSongInfoBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetSongInfoActivity : AppCompatActivity() {

    private lateinit var binding: NetSongInfoBinding

    /**
     * Null when the activity starts without launch() having stored a song; populateViews then
     * finishes the activity.
     */
    private var song: Song? = null
    /**
     * Flipped at the start of each toggle, before the animation, so the end listener reads the new
     * state.
     */
    private var lyricExpanded = false

    companion object {
        // Song handed over by launch(); cleared when the activity is destroyed other than for a
        // configuration change.
        private var pendingSong: Song? = null

        /**
         * The song goes through the static field, not the Intent. The activity shows whatever song
         * is stored when its onCreate runs, so a second launch before then replaces the first
         * song.
         */
        fun launch(context: Context, music: Song) {
            pendingSong = music
            val intent = Intent(context, NetSongInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The binding must exist before populateViews and the click setup touch views. Listeners are
     * set even after populateViews has called finish().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupSystemBars()
        initBinding()
        initSong()
        populateViews()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change the field is kept, so the recreated instance reads the
        // same song again in initSong.
        if (!isChangingConfigurations) pendingSong = null
    }

    private fun setupSystemBars() {
        // Drawing behind the system bars is the reason the insets listener set in populateViews
        // pads the root.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val barColor = ResourcesCompat.getColor(resources, ResourceColors.systemBarColor, null)
        window.statusBarColor = barColor
        window.navigationBarColor = barColor
    }

    private fun initBinding() {
        binding = NetSongInfoBinding.inflate(layoutInflater)
        setContentView(binding.layoutRoot)
    }

    private fun initSong() {
        song = pendingSong
    }

    private fun populateViews() {
        val m = song ?: run {
            finish()
            return
        }

        CoverImageLoader.load(m.coverUrl, binding.ivCover)
        binding.tvTitle.text = m.title
        binding.tvArtist.text = m.artist
        binding.tvSubtitle.text = m.subtitle
        // Style and lyric text stay empty, with their copy icons hidden, until loadLyrics fills
        // them.
        binding.tvStyle.text = ""
        binding.ivCopyStyle.visibility = View.GONE
        binding.tvLyric.text = ""
        binding.ivCopyLyric.visibility = View.GONE
        binding.tvCreatedAt.text = formatTimestamp(m.createdAt)

        // The top and bottom padding is replaced by the system bar insets, and the side padding is
        // kept; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutRoot) { view, insets ->
            applyInsetsPadding(view, insets)
        }
        // The cards stay hidden behind the loading overlay until the fetch finishes.
        setLoadingVisible(true)
        loadLyrics(m)
    }

    private fun applyInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom
        )
        return insets
    }

    private fun loadLyrics(music: Song) {
        val songId = music.songId
        // With a blank id nothing is fetched and the overlay is hidden at once, so the cards show
        // empty style and lyrics.
        if (songId.isBlank()) {
            setLoadingVisible(false)
            return
        }

        // Because the coroutine runs in lifecycleScope, it ends with the activity. The finally
        // block hides the overlay whether the detail is null, the fetch throws or the job is
        // cancelled.
        lifecycleScope.launch {
            try {
                val detail = withContext(Dispatchers.IO) {
                    MusicAppUtils.getOrFetchSongDetail(this@NetSongInfoActivity, music.songId)
                }
                if (detail != null) {
                    // Missing fields become "" or "Auto" on the shared Song object, which the
                    // create-similar button later passes to MusicHooks.
                    music.lyrics = detail.lyrics ?: ""
                    music.lyricsParts = detail.lyricsParts ?: ""
                    music.descriptions = detail.descriptions ?: ""
                    music.genre = detail.genre ?: "Auto"
                    music.timbre = detail.timbre ?: "Auto"
                    music.gender = detail.gender ?: "Auto"
                    music.emotion = detail.emotion ?: "Auto"
                    music.instrument = detail.instrument ?: "Auto"

                    // The style text is chosen by the song's subtitle, not taken from the raw
                    // descriptions field.
                    val descriptions = detail.getDescriptionsFor(music.subtitle)
                    binding.tvStyle.text = descriptions
                    binding.ivCopyStyle.visibility = if (descriptions.isNotBlank()) View.VISIBLE else View.GONE

                    binding.tvLyric.text = detail.lyrics ?: ""
                    binding.ivCopyLyric.visibility =
                        if (detail.lyrics?.isNotBlank() == true) View.VISIBLE else View.GONE
                    // The check is posted so that the lyric's line count is read after the new
                    // text has been laid out.
                    postLyricLayoutCheck()
                }
            } finally {
                setLoadingVisible(false)
            }
        }
    }

    /**
     * The overlay and the content views are always opposite: one is visible and the other is gone.
     */
    private fun setLoadingVisible(visible: Boolean) {
        binding.layoutLoading.root.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) binding.layoutLoading.loadingView.start() else binding.layoutLoading.loadingView.stop()
        binding.cardStyle.visibility = if (visible) View.GONE else View.VISIBLE
        binding.cardLyric.visibility = if (visible) View.GONE else View.VISIBLE
        binding.layoutCreatedAt.visibility = if (visible) View.GONE else View.VISIBLE
        binding.btnCreateSimilar.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun postLyricLayoutCheck() {
        binding.tvLyric.post { applyLyricLimit(this) }
    }

    private fun setupClickListeners() {
        binding.ivBack.setOnClickListener { handleBackClick(this, it) }
        binding.ivLyricArrow.setOnClickListener { handleLyricArrowClick(this, it) }
        binding.ivCopyStyle.setOnClickListener { handleCopyStyleClick(this, it) }
        binding.ivCopyLyric.setOnClickListener { handleCopyLyricClick(this, it) }
        binding.btnCreateSimilar.setOnClickListener { handleCreateSimilarClick(this, it) }
        // A nonzero hook value tints the create-similar button; zero leaves the default tint.
        MusicHooks.getValue(this)
            .takeIf { it != 0 }
            ?.let { binding.btnCreateSimilar.backgroundTintList = ColorStateList.valueOf(it) }
    }

    private fun handleBackClick(activity: NetSongInfoActivity, view: View) {
        activity.finish()
    }

    private fun handleLyricArrowClick(activity: NetSongInfoActivity, view: View) {
        activity.toggleLyricExpanded()
    }

    private fun handleCopyStyleClick(activity: NetSongInfoActivity, view: View) {
        activity.copyToClipboard(activity.binding.tvStyle.text.toString())
    }

    private fun handleCopyLyricClick(activity: NetSongInfoActivity, view: View) {
        activity.copyToClipboard(activity.binding.tvLyric.text.toString())
    }

    /**
     * If the fetch succeeded, the song carries the fetched lyrics and tags here.
     */
    private fun handleCreateSimilarClick(activity: NetSongInfoActivity, view: View) {
        activity.song?.let { MusicHooks.notifyMusic(activity, it) }
    }

    // Hides the expand arrow for short lyrics, otherwise collapses them to six lines.
    private fun applyLyricLimit(activity: NetSongInfoActivity) {
        val views = activity.binding
        val lineCount = views.tvLyric.lineCount
        // For example, 4 lines hides the arrow and leaves the lines uncapped, while 10 lines caps
        // the text at 6 and keeps the arrow visible.
        if (lineCount <= 6) {
            views.ivLyricArrow.visibility = View.GONE
            return
        }
        views.tvLyric.maxLines = 6
    }

    private fun toggleLyricExpanded() {
        val tvLyric = binding.tvLyric
        val width = tvLyric.width
        // Before the first layout the width is 0, so a tap does nothing.
        if (width <= 0) return

        // The text is measured twice at its real width with unbounded height to get both the full
        // height and the six-line height.
        val wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        tvLyric.maxLines = Integer.MAX_VALUE
        tvLyric.measure(wSpec, hSpec)
        val expandedHeight = tvLyric.measuredHeight

        tvLyric.maxLines = 6
        tvLyric.measure(wSpec, hSpec)
        val collapsedHeight = tvLyric.measuredHeight

        // When expanding, for example, the animation runs from the six-line height to the full
        // height; collapsing runs the other way.
        lyricExpanded = !lyricExpanded
        val from = if (lyricExpanded) collapsedHeight else expandedHeight
        val to = if (lyricExpanded) expandedHeight else collapsedHeight

        // Lines are uncapped during the animation so that text past six lines appears as the
        // height grows, and the layout height alone does the clipping.
        tvLyric.maxLines = Integer.MAX_VALUE
        ValueAnimator.ofInt(from, to).apply {
            duration = 220
            addUpdateListener { animator ->
                applyAnimatedHeight(tvLyric, animator)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The height goes back to wrap_content so later text changes resize the view
                    // normally.
                    tvLyric.layoutParams = tvLyric.layoutParams.apply {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    // After a collapse the six-line cap is set again, matching the height the view
                    // ended at.
                    tvLyric.maxLines = if (lyricExpanded) Integer.MAX_VALUE else 6
                }
            })
            start()
        }

        // The arrow rotates over the same 220 ms as the height change: 180 degrees when expanded,
        // 0 when collapsed.
        binding.ivLyricArrow.animate()
            .rotation(if (lyricExpanded) 180f else 0f)
            .setDuration(220)
            .start()
    }

    private fun applyAnimatedHeight(view: TextView, animator: ValueAnimator) {
        // The cast holds because the animator was built with ofInt.
        val animatedHeight = animator.animatedValue as Int
        val layoutParams = view.layoutParams
        layoutParams.height = animatedHeight
        view.layoutParams = layoutParams
    }

    private fun copyToClipboard(text: String) {
        // Blank text copies nothing and shows no toast.
        if (text.isBlank()) return
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", text))
        Toast.makeText(this, StringRes.copied, Toast.LENGTH_SHORT).show()
    }

    // Values below 100000000000 are taken as seconds and converted to milliseconds.
    private fun formatTimestamp(timestamp: Long): String {
        if (timestamp <= 0) return ""
        // For example, 5000 is taken as seconds and becomes 5000000 ms, while 200000000000 is
        // already in ms and stays unchanged.
        val ms = if (timestamp < 100000000000L) timestamp * 1000 else timestamp
        // A new formatter is built on each call and uses the default locale and time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return sdf.format(Date(ms))
    }

}
