/*
 * Finds a cover image URL for a song on a background thread and hands the result to a callback on
 * the main thread. loadArtwork first asks LyricRepository for matching songs and enlarges the
 * first result's album picture URL. If that gives nothing usable, it falls back to scraping an
 * image search results page through searchImageUrl. The code passed to the callback shows where
 * the URL came from: 0 for the repository, 1 for search and -1 for none.
 */
package app.music.artwork

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenvaro.music.base.netease.lyric.script.LyricRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Song
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import java.net.URLEncoder
import java.util.regex.Pattern

object ArtworkFetcher {

    private var job: Job? = null
    private val lock = MutableLiveData<Any>()


    interface LoadCallback {
        fun onSuccess(url: String, code: Int)
        fun onFailure()
    }

    @JvmStatic
    fun Context.loadArtwork(
        music: Song,
        loadCallback: LoadCallback
    ) {
        job = CoroutineScope(Dispatchers.Main).launch {
            var code = -2

            val url = withContext(Dispatchers.IO) {
                val songs = LyricRepository.searchSongs(music.title, music.artist)
                if (songs.isNotEmpty()) {
                    val patter = Pattern.compile("(albumcover/\\d+/)")
                    val matcher = patter.matcher(songs[0].netEaseAlbumPicUrl)
                    val sb = StringBuffer()
                    // The first "albumcover/<digits>/" segment becomes "albumcover/700/", so
                    // ".../albumcover/120/x.jpg" turns into ".../albumcover/700/x.jpg". appendTail
                    // keeps the rest of the URL, so a URL with no match passes through unchanged.
                    if (matcher.find()) {//采用正则表达式进行替换
                        matcher.appendReplacement(sb, "albumcover/700/")
                    }
                    matcher.appendTail(sb)
                    val musicImg = sb.toString()
                    // An empty string or the bare prefix counts as having no picture, so the
                    // search fallback runs instead.
                    if ((musicImg != "") && (musicImg != "https://img3.kuwo.cn/star/albumcover/")) {
                        code = 0
                        /*匹配成功，音乐图片*/
                        return@withContext musicImg
                    }
                }
                searchImageUrl(music)
            }
            // code is still -2 when the search path ran. It becomes 1 for a non-empty URL and -1
            // otherwise.
            if (code != 0) {
                code = if (url.isNotEmpty()) {
                    1
                } else -1
            }
            if (code == -1) {
                loadCallback.onFailure()
            }
            loadCallback.onSuccess(url, code)
        }
    }

    /*从搜索引擎获取图像网址*/
    private suspend fun searchImageUrl(
        music: Song
    ): String {
        var resultStr = ""
        try {
            // The system property "image.search.url" points the search elsewhere (a stand-in on this machine).
            val params = System.getProperty("image.search.url", "https://cn.bing.com/images/search") + "?first=1&tsc=ImageBasicHover&q=" +
                    URLEncoder.encode(music.title + "-" + music.artist, "UTF-8")
            // A first request collects cookies, and the second request sends them along with the
            // user agent and the 15-second timeout.
            val cookies: Map<String, String> = Jsoup.connect(params).execute().cookies()
            val document = Jsoup.connect(params)
                .userAgent("Mozilla/5.0 (jsoup)")
                .cookies(cookies)
                .timeout(15000)
                .get()
            val select = document.getElementsByClass("dgControl_list")
            val urls = select.select("a")
            // Only the first link's "m" attribute is read. It holds JSON whose "murl" field is
            // taken as the image URL, and any network or parse error leaves an empty string.
            if (urls.size > 0) {
                var text = urls[0].attr("m")
                try {
                    val textObj = JSONObject(text)
                    text = textObj.getString("murl")
                    if (text.isNotEmpty()) resultStr = text
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return resultStr
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultStr
    }
}
