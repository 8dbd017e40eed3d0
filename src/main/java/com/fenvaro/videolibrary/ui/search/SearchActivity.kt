/*
 * Reads a search from the keyboard and opens FolderDetailsActivity with the trimmed text; this
 * screen stays open underneath it. start is how other screens open it.
 */
package com.fenvaro.videolibrary.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.video.ui.activity.FolderDetailsActivity
import kx.music.equalizer.player.pro.R

/**
 * The video library's search field; a search opens its matches (FolderDetailsActivity with
 * "query").
 */
class SearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_search)
        val input: EditText = findViewById(R.id.video_search_input)!!
        input.setOnEditorActionListener { _, actionId, _ ->
            val query = input.text.toString().trim()
            // Only the search key with a non-blank query opens results: "  a  " is sent as "a",
            // and whitespace alone does nothing.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && query.isNotEmpty()) {
                startActivity(Intent(this, FolderDetailsActivity::class.java).putExtra("query", query))
            }
            // Every editor action is reported as handled, including those that open nothing.
            true
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
