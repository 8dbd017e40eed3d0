/*
 * Persists one explore-data payload as JSON in the app's files directory with its save time and
 * language, and reads it back as a snapshot whose isFresh says whether it is under a day old. Read
 * and write failures are printed and swallowed, so callers see null or nothing.
 */
package com.fenvaro.music.base.net.utils

import android.content.Context
import com.fenvaro.music.base.net.entity.MusicItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

object ExploreCache {

    private val gson = Gson()
    private val cacheType = object : TypeToken<CacheRecord>() {}.type

    private fun cacheFile(context: Context) =
        File(context.filesDir, "net_music_explore_cache_v2.json")

    fun loadCache(context: Context): CacheSnapshot? {
        return try {
            val file = cacheFile(context)
            if (!file.exists()) return null
            val record = gson.fromJson<CacheRecord>(file.readText(), cacheType) ?: return null
            // A record without data counts as no cache, which is why CacheRecord declares it
            // nullable.
            val data = record.data ?: return null
            CacheSnapshot(data, record.timestamp, record.lang)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun saveCache(context: Context, data: MusicItem.ExploreData, lang: String) {
        try {
            val file = cacheFile(context)
            file.writeText(gson.toJson(CacheRecord(System.currentTimeMillis(), lang, data)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class CacheSnapshot(
        val data: MusicItem.ExploreData,
        private val timestamp: Long,
        val lang: String
    ) {
        fun isFresh(): Boolean =
            System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000L
    }

    private class CacheRecord(
        val timestamp: Long,
        val lang: String,
        val data: MusicItem.ExploreData?
    )
}
