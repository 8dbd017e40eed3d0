package com.fenvaro.music.base.netease.lyric.script

import android.content.Context
import app.script.ScriptResult

/** Finds the lyric of a local song on the lyric site. */
object LyricSearcher {

    interface Callback {
        fun onScriptResult(songId: Long, scriptResult: ScriptResult)
        fun onScriptFailed(songId: Long)
    }

    /**
     * Answers, on the calling thread, with the first search hit for title and artist that has a
     * lyric, or with onScriptFailed. songId is the local song's id, handed back as it is.
     */
    @JvmStatic
    fun search(context: Context, songId: Long, title: String, artist: String, callback: Callback) {
        for (hit in LyricRepository.searchSongs(title, artist)) {
            val lyric = LyricRepository.getLyric(hit.netEaseSongId)
            if (lyric.isNotEmpty()) {
                hit.netEaseSongLyric = lyric
                callback.onScriptResult(songId, hit)
                return
            }
        }
        callback.onScriptFailed(songId)
    }
}
