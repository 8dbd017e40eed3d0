/*
 * Wraps a lazily created CooService in suspend helpers that switch to the IO dispatcher and return
 * each response's data. getOrFetchSongDetail puts a local cache in front of the song detail call
 * by storing the detail as JSON. getChartSongs chooses the filter and sort for getSongListV2 from
 * where the list is shown. createSimilar turns a Song into LyricData, and openLyricInApp passes it
 * on through a chain of intent fallbacks.
 */
package app.music

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.explore.model.LyricData
import app.explore.model.SongDetail
import app.explore.model.SongOptions
import app.songdetail.SongDetailDbHelper
import com.fenvaro.lib_aimusic_data.api.CooService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.catalog.MusicTag
import music.catalog.SortOrder
import model.Song

// Online music helpers: the server calls, the song detail cache and the AI app hand-off.
object MusicAppUtils {

fun getCooService(): CooService{
    return serviceInstance
}

/**
 * A null query is sent as an empty string, and data is returned with no empty-list fallback,
 * unlike searchSongs.
 */
suspend fun fetchExploreList(query: String?, type:Boolean = true) = withContext(Dispatchers.IO) {
    getCooService().getExploreList4V2(query ?: "", type).data
}

private fun getLaunchIntent(context: Context): Intent? {
    val pm = context.applicationContext.packageManager
    return pm.getLaunchIntentForPackage("aimusicgenerator.aimusic.aisongs")
}

// Reads the song detail from the local database first, falls back to the server and caches the result.
suspend fun getOrFetchSongDetail(context: Context, songId: String?): SongDetail? {
    val songDetailDbHelper = SongDetailDbHelper(context)
    val str = songDetailDbHelper.getSongDetail(songId)
    // A null result here counts as a cache miss and sends the lookup to the server.
    val songDetail = SongDetail.Companion.fromJson(str)
    Log.d("MusicAppUtils", "getOrFetchSongDetail: 数据库=" + (songDetail != null))
    var songDetail2 = songDetail
    if (songDetail == null) {
        // Any exception from the server call becomes null, so callers cannot tell a failed call
        // from a missing song.
        songDetail2 = try {
            getSongDetail(
                songId
            ) as SongDetail?
        } catch (_: Exception) {
            null
        }
        Log.d("MusicAppUtils", "getOrFetchSongDetail: 服务器=" + (songDetail2 != null))
    }
    // This also runs after a cache hit, so a stored entry is written again from its re-serialized
    // form.
    if (songDetail2 != null) {
        songDetailDbHelper.insertSongDetail(songId, SongDetail.Companion.toJson(songDetail2))
    }
    return songDetail2
}

suspend fun searchSongs(query: String?, page: Int = 0, pageSize: Int = 20, flag: Boolean = true) =
    withContext(
        Dispatchers.IO
    ) {
        // Paging defaults to page 0 with 20 items, and null data becomes an empty list.
        getCooService().getSearchList(query ?: "", page, pageSize, flag).data
            ?: emptyList()
    }

/**
 * Going through the lazy means CooService.getInstance runs only on first access; Kotlin's default
 * lazy is synchronized.
 */
private val serviceInstance: CooService
    get() = cooServiceLazy.value

suspend fun getSongDetail(songId: String?) = withContext(Dispatchers.IO) {
    getCooService().getSongDetail(songId ?: "").data
}

suspend fun getSongListV2(filter: String = "", tag: String, start: Int = 0, count: Int = 100, sort: String = "listen_num") = withContext(
    Dispatchers.IO
){
    getCooService().getSongListV2(filter, tag, start, count, sort, true).data ?: emptyList()
}

suspend fun getChartSongs(title: String, src: String, tag: String, count: Int = 100, sort: String = "listen_num") = withContext(Dispatchers.IO) {
    // On the Charts source, the title is the filter only for the Recommended tag, and the sort
    // argument is dropped, so the default "listen_num" applies. Elsewhere the title is used only
    // when the sort is Recommended. For example, src "Charts" with another tag gives
    // getSongListV2("", tag, 0, count).
    if (src == "Charts") {
        if (tag == MusicTag.Recommended.getApiName()) {
            getSongListV2(title, tag, 0, count)
        } else {
            getSongListV2("", tag, 0, count)
        }
    } else {
        if (sort == SortOrder.Recommended.getQueryValue()) {
            getSongListV2(title, tag, 0, count, sort)
        } else {
            getSongListV2("", tag, 0, count, sort)
        }
    }
}

// Asks the installed app to recreate the lyric; falls back to launching it, then to the store callback.
fun openLyricInApp(context: Context, lyricData: LyricData, intentToGooglePlay: (String) -> Unit) {
    val str = "aimusicgenerator.aimusic.aisongs"
    // A null launch intent means the package is not installed, so the store callback runs at once.
    val launchIntent = getLaunchIntent(context)
    if (launchIntent != null) {
        try {
            // The intent names only an action and no package, so any activity that handles this
            // action can receive it.
            val intent = Intent()
            intent.setAction("aimusicgenerator.aimusic.aisongs.ACTION_RECREATE")
            intent.putExtra("lyricData", LyricData.toJson(lyricData))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the recreate action cannot start, the app is opened normally; if that also fails,
            // the store callback gets the package name.
            try {
                context.startActivity(launchIntent)
            } catch (e2: java.lang.Exception) {
                e2.printStackTrace()
                intentToGooglePlay(str)
            }
        }
    } else {
        intentToGooglePlay(str)
    }
}

private val cooServiceLazy: Lazy<CooService> = lazy {
    createService()
}

private fun createService(): CooService {
    return CooService.getInstance()
}

// "Create similar" of an online song: the AI music app recreates it from its lyric and style;
// without that app, its store page opens.
fun createSimilar(context: Context, song: Song) {
    // Missing song fields default to "Auto", genType to "mixed" and model to "Ve4.3".
    val options = SongOptions(song.gender ?: "Auto", song.timbre ?: "Auto", song.genre ?: "Auto",
        song.emotion ?: "Auto", song.instrument ?: "Auto")
    val lyricData = LyricData(lyrics = song.lyrics ?: "", descriptions = options, title = song.title ?: "",
        genType = song.genType ?: "mixed", model = song.model ?: "Ve4.3", id = song.songId ?: "")
    // The callback opens the Play Store web page for the package as a new task.
    openLyricInApp(context, lyricData) { pkg ->
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
}
