/*
 * Searches the lyric repository, lists the matches and, when one is picked, downloads its lyric
 * and stores it for the song. Network calls run on the IO dispatcher inside lifecycleScope. A
 * saved lyric goes three ways: it is written to file, pushed into VisualizerModes as text, and
 * announced on LyricEventBus as an online source. The screen then closes.
 */
package com.fenvaro.baselyric.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.lyric2.LyricFileHelper
import app.lyric2.SourceType
import app.script.ScriptResult
import app.visualizer.VisualizerModes
import com.fenvaro.music.base.netease.lyric.script.LyricRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kx.music.equalizer.player.pro.R
import manager.LyricEventBus

/**
 * Searches the lyric site for lyrics of a song and saves the one picked as the song's lyric.
 * With type 1 the search for the given name and artist starts at once; with 0 the user types it.
 */
class AllLyricActivity : ComponentActivity() {

    companion object {
        private const val EXTRA_SONG_ID = "song_id"
        private const val EXTRA_MUSIC_NAME = "music_name"
        private const val EXTRA_ARTIST_NAME = "artist_name"
        private const val EXTRA_TYPE = "type"

        @JvmStatic
        fun to(context: Context, songId: Long, musicName: String, artistName: String, type: Int) {
            val intent = Intent(context, AllLyricActivity::class.java)
                .putExtra(EXTRA_SONG_ID, songId)
                .putExtra(EXTRA_MUSIC_NAME, musicName)
                .putExtra(EXTRA_ARTIST_NAME, artistName)
                .putExtra(EXTRA_TYPE, type)
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, because there is
            // no task to join.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Cleared and refilled together with the adapter, so list row n is always results[n] and a
     * clicked position maps to its match.
     */
    private val results = ArrayList<ScriptResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lyric_all_activity)
        // Without the extra the id is 0, and the lyric is saved under 0.
        val songId = intent.getLongExtra(EXTRA_SONG_ID, 0L)
        val query = findViewById<EditText>(R.id.lyric_search_query)!!
        val list = findViewById<ListView>(R.id.lyric_search_results)!!
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        list.adapter = adapter

        fun search(musicName: String, artistName: String) {
            lifecycleScope.launch {
                val found = withContext(Dispatchers.IO) { LyricRepository.searchSongs(musicName, artistName) }
                results.clear()
                results.addAll(found)
                adapter.clear()
                // Each row shows the song name, " - " and the artist name.
                adapter.addAll(found.map { it.netEaseSongName + " - " + it.netEaseArtistName })
                if (found.isEmpty()) {
                    Toast.makeText(this@AllLyricActivity, R.string.lyric_search_none, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // A typed search passes an empty artist, so the whole query text is searched as the name.
        findViewById<Button>(R.id.lyric_search_button)!!.setOnClickListener { search(query.text.toString(), "") }
        list.setOnItemClickListener { _, _, position, _ ->
            val picked = results[position]
            lifecycleScope.launch {
                val lyric = withContext(Dispatchers.IO) { LyricRepository.getLyric(picked.netEaseSongId) }
                // An empty lyric counts as not found, and the screen stays open for another pick.
                if (lyric.isEmpty()) {
                    Toast.makeText(this@AllLyricActivity, R.string.lyric_search_none, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                LyricFileHelper.saveLyric(this@AllLyricActivity, songId, lyric)
                // Given as text, so VisualizerModes parses and caches it, and shows it at once if
                // this song is the current one.
                VisualizerModes.getInstance().setLyricText(songId.toString(), lyric)
                LyricEventBus.getInstance().post(SourceType.Online)
                finish()
            }
        }
        // Runs only on first creation, so a rotation doesn't search again.
        if (savedInstanceState == null && intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
            val musicName = intent.getStringExtra(EXTRA_MUSIC_NAME) ?: ""
            val artistName = intent.getStringExtra(EXTRA_ARTIST_NAME) ?: ""
            // Name and artist are joined by a space and trimmed, so name "Song" with an empty
            // artist gives "Song".
            query.setText("$musicName $artistName".trim())
            search(musicName, artistName)
        }
    }
}
