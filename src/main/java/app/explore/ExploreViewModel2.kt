/*
 * Loads the explore page's song lists and starts playback from them. refresh records the current
 * locale language and sets Loading. It then works on the IO dispatcher. It prefers a fresh cache
 * in the same language. It falls back to any cached data when offline, when the request yields
 * nothing or when it throws. Otherwise it saves and shows the fetched data. Every success also
 * stores the data in exploreData. loadSections reads that stored data for local sections, so
 * without a prior successful refresh those sections end in Failure. Playback progress goes through
 * PlayStateHolder's status flow, not uiFlow.
 */
package app.explore

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.music.MusicAppUtils
import playback.PlayStateHolder
import playback.PlayStateHolder.PlaybackStatus
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.entity.toDetail
import com.fenvaro.music.base.net.entity.toExploreData
import com.fenvaro.music.base.net.entity.toExploreGroup
import com.fenvaro.music.base.net.entity.toMusic
import com.fenvaro.music.base.net.entity.toSections
import com.fenvaro.music.base.net.utils.ExploreCache
import com.fenvaro.music.base.net.utils.PlayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import music.catalog.SortOrder
import java.util.Locale

class ExploreViewModel2 : ViewModel() {

    sealed class UiState {
        object Loading : UiState()
        data class Success(val data: Any?) : UiState()
        data class Error(val e: Throwable) : UiState()
    }

    /**
     * Each refresh resets this to Loading before its coroutine sets Success with the built
     * sections, or Error.
     */
    private val uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiFlow = uiState.asStateFlow()
    /**
     * Stays empty until the first refresh, so isLanguageChanged returns false before then.
     */
    private var language: String = ""
    /**
     * Holds the last data shown, whether from cache or network; loadSections reads its local
     * lists.
     */
    private var exploreData: MusicItem.ExploreData? = null

    /**
     * For example, a refresh under "en" followed by a switch of the default locale to "fr" returns
     * true.
     */
    fun isLanguageChanged(): Boolean {
        return language.isNotEmpty() && language != Locale.getDefault().language
    }

    /**
     * Needs both the internet and validated capabilities, so a connected network that has not
     * passed validation counts as unavailable.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    fun refresh(context: Context) {
        val currentLang = Locale.getDefault().language
        language = currentLang
        uiState.value = UiState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            val cache = ExploreCache.loadCache(context)

            // 缓存存在且未过期且语言一致：直接回显
            if (cache != null && cache.isFresh() && cache.lang == currentLang) {
                exploreData = cache.data
                uiState.value = UiState.Success(cache.data.toSections(context))
                return@launch
            }

            // 发请求前先判网络
            if (!isNetworkAvailable(context)) {
                // When offline, a stale cache, or one in another language, is still shown rather
                // than an error.
                if (cache != null) {
                    exploreData = cache.data
                    uiState.value = UiState.Success(cache.data.toSections(context))
                } else {
                    uiState.value = UiState.Error(IllegalStateException("network unavailable"))
                }
                return@launch
            }

            // 有网：发请求
            try {
                val response = MusicAppUtils
                    .fetchExploreList(currentLang)
                val newData = response?.toExploreData(currentLang)

                // A null result falls back to the cache, just as the catch block does for
                // exceptions.
                if (newData != null) {
                    ExploreCache.saveCache(context, newData, currentLang)
                    exploreData = newData
                    uiState.value = UiState.Success(newData.toSections(context))
                } else if (cache != null) {
                    exploreData = cache.data
                    uiState.value = UiState.Success(cache.data.toSections(context))
                } else {
                    uiState.value = UiState.Error(IllegalStateException("empty explore data"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (cache != null) {
                    exploreData = cache.data
                    uiState.value = UiState.Success(cache.data.toSections(context))
                } else {
                    uiState.value = UiState.Error(e)
                }
            }
        }
    }

    /**
     * Marks playback Loading, builds the track list for the section, plays it and sets Success;
     * any exception along the way sets Failure instead.
     */
    suspend fun loadSections(context: Context, position: Int, type: SectionType, sid: String){
        try {
            PlayStateHolder.setPlayingKey(sid)
            PlayStateHolder.statusFlow().value = PlaybackStatus.Loading()
            var playIndex = position
            val group = type.toExploreGroup()
            // Sections with a non-empty group other than "Charts" fetch their songs remotely; all
            // others, including "Charts", use the lists held in exploreData.
            val musics = if(group.isNotEmpty() && group != "Charts"){
                    val exploreData = MusicAppUtils.getChartSongs(
                        Locale.getDefault().language,
                        group,
                        sid,
                        sort = SortOrder.fromGroup(group)
                    )
                    // The key joins sid and the first song's serverId; an empty result throws here
                    // and ends in Failure.
                    PlayStateHolder.setPlayingKey("${sid}_${exploreData[0].serverId()}")
                    PlayStateHolder.setSectionId(sid)
                    // 远程分组从第一首开始播放
                    playIndex = 0
                    exploreData.map { it.toDetail() }.map { it.toMusic() }.toMutableList()
                }else{
                    val details = when(type){
                        SectionType.RECOMMENDED -> exploreData?.recommended
                        SectionType.NEW -> exploreData?.newSongs
                        SectionType.TRENDING -> exploreData?.trending
                        SectionType.HOT -> exploreData?.hotSongs
                        SectionType.POPULAR -> exploreData?.popularSongs
                        else -> null
                    }?: emptyList<MusicItem.Detail>()
                    // The local key has an empty sid prefix, as in "_" followed by serverDataId; a
                    // position outside the list, or a null exploreData, throws and ends in
                    // Failure.
                    PlayStateHolder.setPlayingKey("_${details[position].serverDataId}")
                    PlayStateHolder.setSectionId("")
                    details.map { it.toMusic() }.toMutableList()
                }
            // playIndex is 0 for remote groups and the tapped position otherwise.
            PlayUtils.play(context, playIndex, musics)
            PlayStateHolder.statusFlow().value = PlaybackStatus.Success()
        }catch (e: Exception){
            PlayStateHolder.statusFlow().value = PlaybackStatus.Failure()
        }
    }
}
