package com.fenvaro.music.base.netease.lyric.script

import app.script.ScriptResult
import com.fenvaro.music.base.netease.lyric.entity.Lyrics
import com.fenvaro.music.base.netease.lyric.entity.SongDetail
import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** The lyric site: song search (with album covers) and lyric by site song id. Calls block. */
object LyricRepository {

    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    private val gson = Gson()

    // The site's address; the system property "lyric.server" points it elsewhere (a stand-in on this machine).
    private fun url(path: String): HttpUrl.Builder =
        System.getProperty("lyric.server", "https://music.163.com/").toHttpUrl().newBuilder().addPathSegments(path)

    /** Songs the site finds for the name and artist, best first; empty when none or unreachable. */
    @JvmStatic
    fun searchSongs(musicName: String, artistName: String): List<ScriptResult> {
        val request = url("api/search/get").addQueryParameter("s", "$musicName $artistName".trim())
            .addQueryParameter("type", "1").build()
        val detail = get(request, SongDetail::class.java) ?: return emptyList()
        // Gson leaves fields the answer lacks null: search answers name "artists", detail ones "ar".
        return (detail.songs ?: emptyList()).map { song ->
            val artists = song.artists ?: song.ar ?: emptyList()
            ScriptResult(song.id, song.name, artists.joinToString("/") { it.name }, "", song.album?.blurPicUrl ?: "")
        }
    }

    /** The lyric (LRC text) of a site song, "" when it has none or the site is unreachable. */
    @JvmStatic
    fun getLyric(songId: Long): String {
        val request = url("api/song/lyric").addQueryParameter("id", songId.toString()).build()
        return get(request, Lyrics::class.java)?.lrc?.lyric ?: ""
    }

    private fun <T> get(url: HttpUrl, type: Class<T>): T? {
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) gson.fromJson(response.body?.string(), type) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
