/*
 * Lets the user mark a range of a song on two seek bars counted in milliseconds, hear that range,
 * and cut it into a new file. MusicPlayer loads the song on the IO dispatcher, and its state
 * callbacks are moved onto the main thread. There the prepared state sets both bars to the song's
 * length. The preview plays from the start mark while a repeating check pauses it at the end mark.
 * Save picks an unused file name, shows CutterFragment and passes the range to CutterViewModel; a
 * failed result shows a toast and closes that dialog.
 */
package com.fenvaro.basscutter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat.requireViewById
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.cutter.ui.CutterFragment
import app.scriptui.CutterViewModel
import audio.MusicPlayer
import audio.PlayerListener
import bridge.ModuleBridgeHolder
import com.fenvaro.basscutter.view.AudioSeekBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kx.music.equalizer.player.pro.R
import utils.AudioUtils

/**
 * The audio cutter: the start and end of a part of a song are picked on two bars and can be
 * heard; Save cuts that part into a new file, whose progress and result CutterFragment shows.
 */
class CutterActivity : AppCompatActivity(), PlayerListener {
    companion object companion {
        private const val FRAGMENT_TAG = "cutter"

        /**
         * Both extras may be null; onCreate handles a missing path or title.
         */
        fun start(activity: Activity, title: String?, path: String?) {
            activity.startActivity(
                Intent(activity, CutterActivity::class.java).putExtra("title", title).putExtra("path", path)
            )
        }
    }

    /**
     * The model survives a rotation, so a cut in progress and its result carry over to the new
     * activity.
     */
    private val viewModel: CutterViewModel by viewModels()
    private val player = MusicPlayer()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var songTitle: String
    private lateinit var path: String
    private lateinit var startBar: AudioSeekBar
    private lateinit var endBar: AudioSeekBar
    private lateinit var startTime: TextView
    private lateinit var endTime: TextView
    private lateinit var previewButton: TextView

    /** Stops the preview at the end mark. */
    private val previewUpdater = object : Runnable {
        override fun run() {
            // Checked every 100 ms, so playback can run up to about 100 ms past the end mark.
            if (player.currentPosition() >= endBar.progress) player.pause()
            // Reposts itself only while playing, so a pause, whether by hand or by this check,
            // ends the loop.
            if (player.isPlaying()) handler.postDelayed(this, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cutter)
        // A missing path closes the screen at once and skips the rest of setup.
        path = intent.getStringExtra("path") ?: return finish()
        // Without a title, the file name without its extension is shown, so "/music/a.wav" gives
        // "a".
        songTitle = intent.getStringExtra("title") ?: File(path).nameWithoutExtension
        requireViewById<TextView>(this, R.id.cutter_song_title).text = songTitle
        startBar = requireViewById(this, R.id.cutter_start_bar)
        endBar = requireViewById(this, R.id.cutter_end_bar)
        startTime = requireViewById(this, R.id.cutter_start_time)
        endTime = requireViewById(this, R.id.cutter_end_time)
        previewButton = requireViewById(this, R.id.cutter_preview_button)
        val rangeListener = object : AudioSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(seekBar: AudioSeekBar) {}
            override fun onProgressChanged(seekBar: AudioSeekBar, progress: Int, fromUser: Boolean) {
                // The marks can't cross: moving one past the other takes the other along.
                if (seekBar === startBar && endBar.progress < progress) endBar.progress = progress
                if (seekBar === endBar && startBar.progress > progress) startBar.progress = progress
                showRange()
            }
            override fun onStopTrackingTouch(seekBar: AudioSeekBar) {}
        }
        startBar.setOnProgressChangedListener(rangeListener)
        endBar.setOnProgressChangedListener(rangeListener)
        previewButton.setOnClickListener {
            if (player.isPlaying()) player.pause() else preview()
        }
        requireViewById<TextView>(this, R.id.cutter_cut_button).setOnClickListener { save() }
        // Only a failure is handled here; CutterFragment shows progress and success.
        viewModel.saved.observe(this) { saved -> if (!saved) onCutFailed() }
        player.setListener(this)
        showRange()
        // prepare blocks, so it runs on IO, and its callbacks arrive off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { player.prepare(path) }
    }

    override fun onPlayerStateChanged(player: MusicPlayer, state: Int, playStateChanged: Boolean) {
        // Callbacks can come from the IO thread or from the player's completion, so views are
        // touched only inside this post to the main looper.
        handler.post {
            if (state == MusicPlayer.STATE_PREPARED) {
                // The whole song is chosen until the marks are moved.
                startBar.max = player.duration()
                endBar.max = player.duration()
                endBar.progress = endBar.max
            }
            // Runs for every state, so the button matches playback after completion and after
            // errors too.
            previewButton.isSelected = player.isPlaying()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview; previewUpdater then ends on its next run because the player is no
        // longer playing.
        player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending preview checks and posted state updates before the player is released.
        handler.removeCallbacksAndMessages(null)
        player.release()
    }

    private fun showRange() {
        startTime.text =
            getString(R.string.cutter_start, AudioUtils.formatTime(startBar.progress))
        endTime.text =
            getString(R.string.cutter_end, AudioUtils.formatTime(endBar.progress))
    }

    private fun preview() {
        // Each preview starts again from the start mark, not from where it was paused.
        player.seekTo(startBar.progress)
        player.play()
        // Removed first, so repeated taps keep only one check loop running.
        handler.removeCallbacks(previewUpdater)
        handler.postDelayed(previewUpdater, 100)
    }

    /** Cuts the chosen part into a new file in the bridge's save folder and shows its progress. */
    private fun save() {
        player.pause()
        // The copy keeps the source's extension, so "song.wav" gives "wav".
        val codec = File(path).extension
        val folder = File(
            ModuleBridgeHolder.instance.get().create()?.getSavePath()
                ?: getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.path
        )
        folder.mkdirs()
        // A slash in the title would make a subfolder, so each one becomes an underscore.
        val name = songTitle.replace('/', '_')
        var out = File(folder, "$name.$codec")
        var copy = 1
        // Existing files are never overwritten: if "Song.wav" exists, the next names tried are
        // "Song (1).wav", "Song (2).wav" and so on.
        while (out.exists()) out = File(folder, "$name (${copy++}).$codec")
        // Shown first, so the screen is there when the cut reports back.
        CutterFragment.newInstance(songTitle, out.path, codec, "Cutter").show(supportFragmentManager, FRAGMENT_TAG)
        // The bar positions are milliseconds of the song, so they go in as the cut's start and
        // end.
        viewModel.cut(path, startBar.progress, endBar.progress, out.path)
    }

    private fun onCutFailed() {
        Toast.makeText(this, R.string.cutter_failed, Toast.LENGTH_SHORT).show()
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? DialogFragment)?.dismiss()
    }
}
