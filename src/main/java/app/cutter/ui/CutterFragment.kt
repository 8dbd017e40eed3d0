/*
 * Shows a full-screen, bottom-anchored dialog that asks the user to confirm a save of the audio
 * file at the given path, shows the save percentage reported by the activity-scoped view model,
 * and then lets the user play, seek, open, share, rename or set the result as a ringtone.
 * Arguments read in onViewCreated feed viewModel.save through the confirmation dialog, and the
 * saved result arrives in onSavedResult, which unlocks the controls, scans the file to obtain
 * mediaId and prepares the player on the IO dispatcher. Playback state reaches the UI through
 * PlayerListener callbacks posted to the main handler and through progressUpdater, which reposts
 * itself once a second while playing. Open, share, save-as, rename and set-as do nothing while
 * mediaId is still -1.
 */
package app.cutter.ui

import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.res.DrawableIds
import app.res.ResourceIds
import app.res.StringIds
import app.scriptui.CutterViewModel
import audio.MusicPlayer
import audio.PlayerListener
import cutter.ModuleBridge
import bridge.ModuleBridgeHolder
import com.fenvaro.basscutter.view.AudioSeekBar
import databinding.FragmentCutterBinding
import dialogs.RenameDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import utils.AudioUtils
import utils.FileActions

class CutterFragment : DialogFragment(), PlayerListener {
    companion object {
        /**
         * Stores the four values under the keys onViewCreated reads back; a missing title, path or
         * codec makes the dialog dismiss itself, while a missing type falls back to "Cutter".
         */
        fun newInstance(title: String, path: String, codec: String, type: String) =
            CutterFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("path", path)
                    putString("codec", codec)
                    putString("type", type)
                }
            }
    }

    private lateinit var binding: FragmentCutterBinding
    private var title: String? = null
    private var path: String? = null
    private var codec: String? = null
    private var type: String = "Cutter"

    /**
     * Stays null until onViewCreated, so focus requests and abandons made through the safe calls
     * before then do nothing.
     */
    private var audioManager: AudioManager? = null

    /**
     * Holds the coroutine that prepares the player; it is cancelled before a new one starts and
     * again in onDestroy.
     */
    private var saveJob: Job? = null
    /**
     * Mirrors the last result from viewModel.saved and decides whether back or the save button
     * asks for confirmation or closes at once.
     */
    private var isSaved = false
    /**
     * Built on first use and reused, so repeated back presses show the same dialog instead of
     * stacking new ones.
     */
    private var saveDialog: AlertDialog? = null

    private val viewModel: CutterViewModel by activityViewModels()

    private val player = MusicPlayer()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Stays -1 until the media scanner returns a uri for the saved file.
     */
    private var mediaId: Long = -1
    /**
     * Filled by startSaveJob and appended after the times in the progress text.
     */
    private var fileSize: String = ""

    private val adHelper: ModuleBridge? = ModuleBridgeHolder.instance.get().create()

    /**
     * Sets the bar's max to the player's duration, so bar progress uses player positions and
     * onStopTrackingTouch can pass it straight to seekTo; pos 30 with dur 120, for example, puts
     * the thumb a quarter along. It reposts only while playing, so after a pause one more
     * scheduleProgress call is needed to refresh the display.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            val pos = player.currentPosition()
            val dur = player.duration()
            binding.seekBar.max = dur
            binding.seekBar.progress = pos
            binding.progressText.text =
                "${AudioUtils.formatTime(pos)}/${AudioUtils.formatTime(dur)} | $fileSize"
            if (player.isPlaying()) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * The flag is set on a passing focus loss or a duck, so a later gain resumes playback only if
     * it was running then; a permanent loss clears it.
     */
    private val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        private var wasPlayingBeforeFocusLoss = false

        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Undoes the 0.2 volume set when focus was ducked.
                    player.setVolume(1.0f)
                    if (!player.isPlaying() && wasPlayingBeforeFocusLoss) {
                        startPlayback()
                        wasPlayingBeforeFocusLoss = false
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    wasPlayingBeforeFocusLoss = false
                    if (player.isPlaying()) {
                        player.pause()
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    wasPlayingBeforeFocusLoss = player.isPlaying()
                    if (player.isPlaying()) {
                        player.pause()
                    }
                }
                // Ducking keeps playback running at reduced volume instead of pausing it.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    wasPlayingBeforeFocusLoss = player.isPlaying()
                    player.setVolume(0.2f)
                }
            }
        }
    }

    /**
     * Routes back presses to showSaveDialog, so an unsaved result prompts before the screen
     * closes.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                showSaveDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog with theme.
        setStyle(STYLE_NORMAL, ResourceIds.dialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCutterBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The prepare job is cancelled before the player is released, and handler callbacks are
     * cleared so progressUpdater stops querying the released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        saveJob?.cancel()
        player.release()
        abandonAudioFocus()
        handler.removeCallbacksAndMessages(null)
        adHelper?.destroyGift(binding.toolbarGift)
        adHelper?.hideAd(this, requireActivity(), binding.adLayout)
    }

    /**
     * Posting to the main handler keeps the button update on the main thread whichever thread
     * makes the callback.
     */
    override fun onPlayerStateChanged(player: MusicPlayer, state: Int, playStateChanged: Boolean) {
        handler.post {
            updatePlayButton(playStateChanged, player)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; audio focus is kept until onDestroy.
        player.pause()
    }

    override fun onStart() {
        super.onStart()
        // The transparent background, bottom gravity and match-parent layout make the dialog fill
        // the screen.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            setWindowAnimations(ResourceIds.dialogAnimation)
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            AudioUtils.setImmersive(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString("title")
        path = arguments?.getString("path")
        codec = arguments?.getString("codec")
        type = arguments?.getString("type") ?: "Cutter"
        // Close when any required argument is missing
        if (title == null || path == null || codec == null) {
            dismiss()
            return
        }
        // The listener is set before any play call, so the first state change already updates the
        // button.
        player.setListener(this)
        // Initialize audio manager
        audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        setupViews()
        observeViewModel()
        setClickListeners()
    }

    private fun setupViews() {
        adHelper?.showGift(requireActivity(), binding.toolbarGift)
        adHelper?.showAd(this, requireActivity(), binding.adLayout)
        adHelper?.loadInterstitial(requireActivity())
        binding.titleText.text = title
        // Before saving finishes, the bar shows the save percentage on a 0–100 scale;
        // progressUpdater later replaces this max with the track duration.
        binding.seekBar.max = 100
        binding.progressText.text = "0%"
    }

    /**
     * Returns without a job when path is null; otherwise it records the file size and prepares the
     * player off the main thread, then starts the progress updates.
     */
    private fun startSaveJob() {
        val currentPath = path
        if (currentPath == null) return
        fileSize = AudioUtils.formatSize(File(currentPath).length())
        saveJob?.cancel()
        saveJob = lifecycleScope.launch(Dispatchers.IO) {
            player.prepare(path!!)
            scheduleProgress()
        }
    }

    /**
     * When unsaved, OK starts viewModel.save and calls finishOrClose right away, and Cancel only
     * closes the prompt; when already saved, the screen closes without asking.
     */
    private fun showSaveDialog() {
        if (!isSaved) {
            if (saveDialog == null) {
                saveDialog = AlertDialog.Builder(requireContext())
                    .setCancelable(false)
                    .setMessage(StringIds.dialogTitle)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        viewModel.save(path)
                        finishOrClose()
                    }
                    .create()
            }
            saveDialog?.show()
        } else {
            finishOrClose()
        }
    }

    private fun updatePlayButton(playStateChanged: Boolean, player: MusicPlayer) {
        // Ignores callbacks that do not change the play state.
        if (playStateChanged) {
            binding.playButton.isSelected = player.isPlaying()
        }
    }

    /**
     * Playback starts before focus is requested, and the requestAudioFocus result is not checked.
     */
    private fun startPlayback() {
        player.play()
        requestAudioFocus()
        scheduleProgress()
    }

    private fun requestAudioFocus() {
        // The same listener instance is passed to abandonAudioFocus, which is what lets the system
        // match the two calls.
        audioManager?.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    /**
     * Play, seek and set-as are enabled only after a save. Each toolbar button shows when saved
     * and its adHelper check allows it, or when adHelper is null, which defaults to true.
     */
    private fun setSavedState(isSaved: Boolean) {
        this.isSaved = isSaved
        if (!isSaved) {
            binding.saveText.setText(StringIds.save)
            binding.saveButton.setImageResource(DrawableIds.saveOutline)
        } else {
            binding.saveText.setText(StringIds.saved)
            binding.saveButton.setImageResource(DrawableIds.saved)
        }
        binding.toolbarCreation.isVisible =
            isSaved && (adHelper?.isAdEnabled() ?: true)
        binding.toolbarHome.isVisible = isSaved && (adHelper?.shouldShowHome() ?: true)
        binding.playButton.isEnabled = isSaved
        binding.seekBar.isEnabled = isSaved
        binding.setAsLayout.isGone = !isSaved
    }

    private fun scheduleProgress() {
        // Removing first keeps at most one pending progressUpdater, so repeated calls do not
        // multiply the one-second ticks.
        handler.removeCallbacks(progressUpdater)
        handler.postDelayed(progressUpdater, 100)
    }

    private fun abandonAudioFocus() {
        audioManager?.abandonAudioFocus(audioFocusListener)
    }

    private fun finishOrClose() {
        // A null adHelper gives null == true, which is false, so the hosting activity finishes;
        // only a shown interstitial leaves the activity open and dismisses just this dialog.
        if (adHelper?.tryShowInterstitial() == true) {
            dismiss()
        } else {
            activity?.finish()
        }
    }

    private fun observeViewModel() {
        // Both observers are tied to the fragment's own lifecycle.
        viewModel.progress.observe(this) { progress -> updateProgressText(progress) }
        viewModel.saved.observe(this) { isSaved -> onSavedResult(isSaved) }
    }

    private fun updateProgressText(progress: Int) {
        binding.progressText.text = "$progress%"
        // The bar's max is still 100 during saving, so the percentage maps directly onto it.
        binding.seekBar.progress = progress
    }

    /**
     * A false result only resets the controls. A true result also closes the prompt, scans the
     * file so the media store returns the id kept in mediaId, and prepares the player. The scan
     * reports back asynchronously, so mediaId can still be -1 right after this returns.
     */
    private fun onSavedResult(isSaved: Boolean) {
        setSavedState(isSaved)
        if (isSaved) {
            saveDialog?.dismiss()
            if (activity != null) {
                MediaScannerConnection.scanFile(
                    requireActivity().applicationContext,
                    arrayOf(path),
                    null
                ) { scannedPath, uri ->
                    if (uri != null) {
                        mediaId = ContentUris.parseId(uri)
                        adHelper?.onFileSaved(context, mediaId, scannedPath!!)
                    }
                }
            }
            startSaveJob()
        }
    }

    private fun setClickListeners() {
        binding.saveButton.setOnClickListener { view -> onSaveClick(view) }
        binding.toolbarCreation.setOnClickListener { view -> onShowAdClick(view) }
        binding.toolbarHome.setOnClickListener { view -> onHomeClick(view) }
        binding.playButton.setOnClickListener { view -> onPlayClick(view) }
        binding.seekBar.setOnProgressChangedListener(object : AudioSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(seekBar: AudioSeekBar) {}
            override fun onProgressChanged(seekBar: AudioSeekBar, progress: Int, fromUser: Boolean) {}
            // Seeks only when the thumb is released, then refreshes the display once even if
            // paused.
            override fun onStopTrackingTouch(seekBar: AudioSeekBar) {
                player.seekTo(seekBar.progress)
                scheduleProgress()
            }
        })
        binding.shareButton.setOnClickListener { view -> onShareClick(view) }
        binding.saveAsButton.setOnClickListener { view -> onSaveAsClick(view) }
        binding.openButton.setOnClickListener { view -> onOpenClick(view) }
        binding.renameButton.setOnClickListener { view -> onRenameClick(view) }
        binding.setAsButton.setOnClickListener { view -> onSetAsClick(view) }
    }

    private fun onSaveClick(view: View) = showSaveDialog()

    private fun onShowAdClick(view: View) = adHelper?.showAd(requireActivity())

    private fun onHomeClick(view: View) = adHelper?.openMain(requireActivity())

    private fun onPlayClick(view: View) {
        // Toggles playback, going through startPlayback so focus and progress updates restart with
        // it.
        if (player.isPlaying()) player.pause()
        else startPlayback()
    }

    private fun onOpenClick(view: View) {
        if (mediaId != -1L) {
            FileActions.open(requireContext(), mediaId)
        }
    }

    private fun onShareClick(view: View) {
        if (mediaId != -1L) {
            FileActions.share(requireContext(), mediaId)
        }
    }

    private fun onSaveAsClick(view: View) {
        if (mediaId != -1L) {
            FileActions.saveAs(requireContext(), mediaId)
        }
    }

    private fun onRenameClick(view: View) {
        // The callback stores the new title and path, so later saves and scans use the renamed
        // file.
        if (mediaId != -1L && title != null && path != null && codec != null) {
            RenameDialog(
                requireActivity(),
                mediaId,
                title!!,
                path!!,
                codec!!,
                onRenamed = { newTitle, newPath ->
                    title = newTitle
                    path = newPath
                    binding.titleText.text = title
                    adHelper?.onFileRenamed(context, mediaId, newTitle, newPath)
                }
            ).show()
        }
    }

    private fun onSetAsClick(view: View) {
        if (mediaId != -1L) {
            AudioUtils.setAsRingtone(requireContext(), mediaId)
        }
    }
}
