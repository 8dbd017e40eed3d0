/*
 * Loads the song's LRC file into a text field painted with the given colors. Saving writes the
 * text back and hands it to VisualizerModes. It then posts an Edit event on LyricEventBus and
 * closes the screen.
 */
package com.fenvaro.baselyric.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.ComponentActivity
import app.lyric2.LyricFileHelper
import app.lyric2.SourceType
import app.visualizer.VisualizerModes
import kx.music.equalizer.player.pro.R
import manager.LyricEventBus
import model.LyricColors

/** Edits the saved lyric (LRC text) of a song; saving stores it and tells the lyric listeners. */
class LyricEditorActivity : ComponentActivity() {

    companion object {
        private const val EXTRA_SONG_ID = "song_id"
        private const val EXTRA_COLORS = "colors"

        @JvmStatic
        fun to(context: Context, songId: Long, colors: LyricColors) {
            val intent = Intent(context, LyricEditorActivity::class.java)
                .putExtra(EXTRA_SONG_ID, songId)
                .putExtra(EXTRA_COLORS, colors)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lyric_editor_activity)
        val songId = intent.getLongExtra(EXTRA_SONG_ID, 0L)
        @Suppress("DEPRECATION")
        val colors = intent.getSerializableExtra(EXTRA_COLORS) as? LyricColors ?: LyricColors.default()
        window.decorView.setBackgroundColor(colors.background)
        val text = findViewById<EditText>(R.id.lyric_editor_text)!!
        text.setTextColor(colors.text)
        val file = LyricFileHelper.getLrcFile(this, songId)
        // The file is read only on first creation and only if it exists, so after a rotation the
        // field keeps the user's edits, and a song with no file starts empty.
        if (savedInstanceState == null && file.isFile) {
            text.setText(file.readText())
        }
        findViewById<Button>(R.id.lyric_editor_save)!!.setOnClickListener {
            val lyric = text.text.toString()
            LyricFileHelper.saveLyric(this, songId, lyric)
            // VisualizerModes parses and caches the text under the song id, and shows it at once
            // if this song is the current one.
            VisualizerModes.getInstance().setLyricText(songId.toString(), lyric)
            LyricEventBus.getInstance().post(SourceType.Edit)
            finish()
        }
    }
}
