/*
 * Shows a bottom-anchored dialog where the user picks A-B loop points on a seek bar for the
 * current media, and writes them into the shared LoopModel instance. A main-thread handler polls
 * the player helper once a second to refresh the seek bar and time labels, unless the user is
 * dragging. Releasing the thumb seeks the player. If a loop is active when the dialog opens, its
 * end is stashed in lastSeekProgress and the model's end is widened to the full duration;
 * onDestroyView writes the stash back and notifies the Callback.
 */
package player.controls

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.binding.PreviewControlsBinding
import com.fenvaro.videoplayer.LoopModel
import com.fenvaro.videoplayer.R
import compat.ColorResolver
import com.fenvaro.video.ui.widget.player.PlayerUtils as PlayerHelper
import screen.ScreenUtils
import util.DensityUtils as DpUtils
import util.TimeFormat
import kotlin.math.max

class VideoControlsFragment : DialogFragment(), SeekBar.OnSeekBarChangeListener {

    companion object {
        var TAG: String = VideoControlsFragment::class.java.simpleName

        /**
         * Stores the flag under the "landscape" key in the arguments bundle, so it survives
         * fragment recreation; onCreate reads it back with a default of false.
         */
        fun newInstance(landscape: Boolean) = VideoControlsFragment().apply {
            val bundle = Bundle()
            bundle.putBoolean("landscape", landscape)
            arguments = bundle
        }
    }

    /**
     * onChanged is called from onDestroyView, from the close button and from the loop-point
     * handlers, so one closing of the dialog can deliver more than one call.
     */
    interface Callback {
        fun onChanged()
    }

    private lateinit var mBinding: PreviewControlsBinding
    private var callback: Callback? = null

    /**
     * Fixed for the dialog's lifetime; it selects panel orientation, paddings and window height.
     */
    private var landscape = false

    // End point saved while the dialog is open; restored on close
    private var lastSeekProgress = 0

    /**
     * Set while the finger is on the seek bar, so the poller does not move the thumb back to the
     * playback position mid-drag.
     */
    private var isTracking = false

    /**
     * Bound to the main looper, so the poller may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself every 1000 ms, even when mediaInfo is null. onViewCreated starts it and
     * onDestroyView removes it; without that removal it would keep running after the view is gone.
     */
    private val updateRunnable = object : Runnable {
        override fun run() {
            val helper = PlayerHelper.getInstance(requireContext().applicationContext)
            val mediaInfo = helper.mediaInfo
            mediaInfo?.let {
                if (!isTracking) {
                    // The seek bar max becomes the media duration as an Int, so progress and the
                    // loop positions share the helper's position units.
                    updateProgressUi(helper.position, it.duration.toInt())
                }
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            landscape = bundle.getBoolean("landscape", false)
        }
        setStyle(STYLE_NO_FRAME, R.style.VideoTheme_Dialog_Controls)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Window flags are set before inflation: a touch outside cancels the dialog, content lays
        // out under the system bars, and from API 28 it may draw into short-edge display cutouts.
        val dialog = this.dialog
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true)
            val window = dialog.window
            if (window != null) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val attributes = window.attributes
                    attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    window.attributes = attributes
                }
            }
        }
        mBinding = PreviewControlsBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * A zero lastSeekProgress is treated as nothing stashed, so the model's end is left as it is.
     * Polling stops only after the callback has run.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (lastSeekProgress != 0) {
            LoopModel.getInstance()?.also {
                it.setEndPosition(lastSeekProgress)
            }
        }
        callback?.onChanged()
        handler.removeCallbacks(updateRunnable)
    }

    /**
     * The dialog is dismissed instead of re-laid out, because the landscape flag comes from the
     * arguments and cannot follow the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
    }

    /**
     * Only user drags refresh the labels here. Changes made by updateProgressUi arrive with
     * fromUser false and are ignored, which avoids re-entry.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            seekBar?.let {
                updateProgressUi(progress, it.max)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isTracking = true
    }

    /**
     * Seeks once on release instead of on every drag step. The progress is already in player units
     * because max was set to the duration.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isTracking = false
        seekBar?.also {
            val helper = PlayerHelper.getInstance(requireContext().applicationContext)
            helper.seekTo(it.progress)
        }
    }

    /**
     * Height is 33% of the screen height in portrait and 46% in landscape. For example, a 2400 px
     * tall display gives 792 px and 1104 px. Width always matches the parent.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val layoutParams = window.attributes
                layoutParams.dimAmount = 0.6f
                val metrics = resources.displayMetrics
                if (!landscape) {
                    window.setGravity(Gravity.BOTTOM)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.heightPixels * 0.33).toInt())
                } else {
                    window.setGravity(Gravity.BOTTOM)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (metrics.heightPixels * 0.46).toInt())
                }
                // The attributes are re-assigned so that the 0.6 dim amount takes effect.
                window.attributes = layoutParams
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                ScreenUtils.setupWindow(window)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val helper = PlayerHelper.getInstance(requireContext().applicationContext)
        // The first poll runs on the next pass of the main loop, after the view setup below.
        handler.post(updateRunnable)

        // Both panels use the same orientation: horizontal in landscape, vertical in portrait.
        mBinding.leftPanel.orientation = if (landscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        mBinding.rightPanel.orientation = if (!landscape) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL

        // Label spacing goes to the end side in landscape (20dp) and to the top in portrait
        // (10dp).
        val end = if (landscape) DpUtils.toPx(requireContext(), 20f) else 0
        val top = if (landscape) 0 else DpUtils.toPx(requireContext(), 10f)
        mBinding.labelText.setPadding(0, top, end, 0)
        mBinding.hintText.setPadding(0, top, end, 0)

        // The larger of the status-bar and navigation-bar heights is applied to both sides in
        // landscape only, so content clears a bar on either side.
        val paddingRight = requireContext().let {
            val statusBarHeight = ScreenUtils.getStatusBarHeight(it)
            val navigationBarHeight = ScreenUtils.getNavigationBarHeight(it)
            max(statusBarHeight, navigationBarHeight)
        }

        // Landscape uses 15dp at top and bottom; portrait uses 23dp at top and 38dp at bottom.
        val bottom = if (landscape) DpUtils.toPx(requireContext(), 15f) else
            DpUtils.toPx(requireContext(), 38f)

        val top1 = if (landscape) DpUtils.toPx(requireContext(), 15f) else
            DpUtils.toPx(requireContext(), 23f)

        val rightPadding = if (landscape) paddingRight else 0
        val leftPadding = if (landscape) paddingRight else 0
        mBinding.root.setPadding(leftPadding, top1, rightPadding, bottom)

        mBinding.seekBar.progressDrawable = ColorResolver.getDrawable(requireContext(), R.drawable.video_loop_seekbar_progress)

        mBinding.leftButton.background = ColorResolver.getDrawable(requireContext(), R.drawable.video_loop_button_bg)
        mBinding.rightButton.background = ColorResolver.getDrawable(requireContext(), R.drawable.video_loop_button_bg)

        // Existing loop state is restored into the labels and preview. Nothing is restored if
        // either the model or mediaInfo is null. The time unit comes from the duration so all
        // labels share one format.
        LoopModel.getInstance()?.also {
            helper.mediaInfo?.also { m ->
                val format = TimeFormat.getUnit(m.duration)
                if (it.isStartSet()) {
                    mBinding.labelText.text = TimeFormat.format(it.getStartPosition().toLong(), format)
                } else {
                    mBinding.labelText.text = "A"
                }

                if (it.isEndSet()) {
                    mBinding.hintText.text = TimeFormat.format(it.getEndPosition().toLong(), format)
                } else {
                    mBinding.hintText.text = "B"
                }

                mBinding.previewLayout.setStartPoint(it.isStartSet(), it.getStartPercent())
                mBinding.previewLayout.setEndPoint(it.isEndSet(), it.getEndPercent())

                // The model is ready only when both points are set.
                it.setReady(it.isStartSet() && it.isEndSet())

                mBinding.coverIcon.imageTintList = ColorResolver.getColorStateList(requireContext(),
                    if (it.isActive()) R.color.video_item_loop_cover_select_color else R.color.video_item_loop_cover_un_select_color)
                mBinding.coverIcon.background = ColorResolver.getDrawable(requireContext(),
                    if (it.isActive()) R.drawable.video_loop_cover_select_bg else R.drawable.video_loop_cover_un_select_bg)

                // For example, an end of 30000 with a duration of 90000 gives lastSeekProgress
                // 30000 and a model end of 90000 while the dialog is open.
                if (it.isActive()) {
                    lastSeekProgress = it.getEndPosition()
                    it.setEndPosition(m.duration.toInt())
                }
            }
        }

        mBinding.thumbIcon.setOnClickListener(this::onCloseClick)

        mBinding.leftButton.setOnClickListener {
            onLoopStartClick(helper, it)
        }

        mBinding.rightButton.setOnClickListener {
            onLoopEndClick(it)
        }

        mBinding.coverIcon.setOnClickListener {
            onClearLoopClick(it)
        }

        mBinding.seekBar.setOnSeekBarChangeListener(this)
    }

    private fun onCloseClick(view: View) {
        dismiss()
        callback?.onChanged()
    }

    /**
     * With no end set, any position is accepted as the start. Otherwise it must be below the
     * model's end and below a nonzero stash. For example, with the end widened to 90000 and 30000
     * stashed, a start of 40000 passes the first check but is rejected by the second.
     */
    private fun onLoopStartClick(helper: PlayerHelper, view: View) {
        val progress = mBinding.seekBar.progress
        val max = mBinding.seekBar.max
        LoopModel.getInstance()?.also {
            // Media info is attached to the model before any start point is written.
            it.setMediaInfo(helper.mediaInfo)
            if (!it.isEndSet()) {
                it.setStartSet(true)
                it.setStartPosition(progress)
                it.setStartPercent(progress, max)
                val format = TimeFormat.getUnit(max.toLong())
                mBinding.labelText.text = TimeFormat.format(progress.toLong(), format)
                mBinding.previewLayout.setStartPoint(it.isStartSet(), it.getStartPercent())
            } else {
                if (progress >= it.getEndPosition() || (lastSeekProgress != 0 && progress >= lastSeekProgress)) {
                    Toast.makeText(requireContext(),
                        getString(R.string.video_set_the_loop_start_point_not_less_then_end_point), Toast.LENGTH_SHORT).show()
                } else {
                    it.setStartPosition(progress)
                    it.setStartSet(true)
                    it.setStartPercent(progress, max)
                    val format = TimeFormat.getUnit(max.toLong())
                    mBinding.labelText.text = TimeFormat.format(progress.toLong(), format)
                    mBinding.previewLayout.setStartPoint(it.isStartSet(), it.getStartPercent())
                }
            }
        }
    }

    /**
     * The model's end position becomes the seek bar max, while the chosen progress goes to
     * lastSeekProgress and the end percent. For example, max 90000 and progress 30000 give an end
     * of 90000 while open and 30000 after onDestroyView.
     */
    private fun onLoopEndClick(view: View) {
        val progress = mBinding.seekBar.progress
        val max = mBinding.seekBar.max
        LoopModel.getInstance()?.also {
            // With no start set, the start defaults to 0 with a percent computed from (0, 0).
            if (!it.isStartSet()) {
                it.setStartSet(true)
                it.setStartPosition(0)
                it.setStartPercent(0, 0)
                it.setEndSet(true)
                lastSeekProgress = progress
                it.setEndPosition(max)
                it.setEndPercent(progress, max)
                val format = TimeFormat.getUnit(max.toLong())
                mBinding.labelText.text = TimeFormat.format(0, format)
                mBinding.hintText.text = TimeFormat.format(progress.toLong(), format)
                mBinding.previewLayout.setStartPoint(it.isStartSet(), it.getStartPercent())
                mBinding.previewLayout.setEndPoint(it.isEndSet(), it.getEndPercent())
                it.setEnabled(true)
                // The dialog stays open while the model is editing; otherwise it closes and
                // confirms with a toast.
                if (!it.isEditing()) {
                    dismiss()
                    Toast.makeText(requireContext(),
                        getString(R.string.loop_settings_saved), Toast.LENGTH_SHORT).show()
                }
                it.setReady(it.isStartSet() && it.isEndSet())
                callback?.onChanged()
            } else {
                // An end at or before the start is rejected with a toast, and the model is left
                // unchanged.
                if (progress <= it.getStartPosition()) {
                    Toast.makeText(requireContext(),
                        getString(R.string.video_set_the_loop_end_point_not_less_then_start_point), Toast.LENGTH_SHORT).show()
                } else {
                    it.setEndSet(true)
                    lastSeekProgress = progress
                    it.setEndPosition(max)
                    it.setEndPercent(progress, max)
                    val format = TimeFormat.getUnit(max.toLong())
                    mBinding.hintText.text = TimeFormat.format(progress.toLong(), format)
                    mBinding.previewLayout.setEndPoint(it.isEndSet(), it.getEndPercent())
                    it.setEnabled(true)
                    if (!it.isEditing()) {
                        dismiss()
                        Toast.makeText(requireContext(),
                            getString(R.string.loop_settings_saved), Toast.LENGTH_SHORT).show()
                    }
                    it.setReady(it.isStartSet() && it.isEndSet())
                    callback?.onChanged()
                }
            }
        }
    }

    /**
     * Does nothing unless a loop is active. lastSeekProgress is reset so that onDestroyView does
     * not write an end back. The cover styling is recomputed from the model after the clear.
     */
    private fun onClearLoopClick(view: View) {
        LoopModel.getInstance()?.also {
            if (it.isActive()) {
                it.clear()
                lastSeekProgress = 0
                mBinding.previewLayout.setStartPoint(it.isStartSet(), it.getStartPercent())
                mBinding.previewLayout.setEndPoint(it.isEndSet(), it.getEndPercent())
                mBinding.labelText.text = "A"
                mBinding.hintText.text = "B"

                mBinding.coverIcon.imageTintList = ColorResolver.getColorStateList(requireContext(),
                    if (it.isActive()) R.color.video_item_loop_cover_select_color else R.color.video_item_loop_cover_un_select_color)
                mBinding.coverIcon.background = ColorResolver.getDrawable(requireContext(),
                    if (it.isActive()) R.drawable.video_loop_cover_select_bg else R.drawable.video_loop_cover_un_select_bg)

                // Listeners are notified before the dialog closes.
                callback?.onChanged()
                dismiss()
                Toast.makeText(requireContext(),
                    getString(R.string.video_loop_settings_clear_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgressUi(progress: Int, max: Int) {
        mBinding.seekBar.max = max
        mBinding.seekBar.progress = progress
        val mediaUnit = TimeFormat.getUnit(max.toLong())
        mBinding.timeText.text = TimeFormat.format(progress.toLong(), mediaUnit)
        mBinding.durationText.text = TimeFormat.format(max.toLong(), mediaUnit)
    }
}
