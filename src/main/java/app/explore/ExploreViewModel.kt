/*
 * Drives an explore screen's single UI state, where section loads and searches both write into one
 * StateFlow that moves between Idle, Loading, Success and Error. A section load first shows cached
 * songs keyed by language and section type, then fetches chart songs, stores them back in that
 * cache and publishes them. A per-key flag skips a second fetch for the same key while one is
 * still running. A search cancels and waits for the previous search before starting, so only the
 * latest query writes results.
 */
package app.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.music.MusicAppUtils
import com.fenvaro.music.base.net.entity.MusicItem.Detail as MusicItemDetail
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.entity.toDetail
import com.fenvaro.music.base.net.entity.toExploreGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.catalog.SortOrder
import java.util.Locale

class ExploreViewModel : ViewModel() {
    sealed class UiState {
        object Idle : UiState()
        object Loading : UiState()
        data class Success(val list: List<MusicItemDetail>) : UiState()
        data class Error(val msg: String) : UiState()
    }

    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState

    /**
     * Empty until the first loadSection call, so hasLanguageChanged returns false before any load.
     */
    private var language: String = ""

    // 标记当前是否正在加载某个 section, 防止并发重复调用
    private val loadingSections = mutableMapOf<String, Boolean>()

    /**
     * Holds the latest search so the next search call can cancel it and wait for it to finish.
     */
    private var searchJob: Job? = null

    /**
     * 加载指定 section 的歌曲列表
     *
     * @param type         分区 key
     * @param group        分组
     * @param forceRefresh 强制刷新（不展示缓存，先显示 loading）
     * @param sortOrder    排序类型，为空时按分组取默认值
     */
    fun loadSection(
        type: String,
        group: String,
        forceRefresh: Boolean = false,
        sortOrder: String = ""
    ) {
        language = Locale.getDefault().language

        viewModelScope.launch {
            // With locale language "en" and type "hot" the key is en_hot, so each language keeps
            // its own cache and loading flag per section.
            val cacheKey = "${Locale.getDefault().getLanguage()}_$type"
            val cached = PlaylistAddDialog.getSongs(cacheKey)

            // 有缓存且非强制刷新：立即展示，不显示 loading
            if (cached != null && cached.isNotEmpty() && !forceRefresh) {
                _uiState.value = UiState.Success(cached)
            } else {
                // 无缓存 或 强制刷新：展示 loading
                _uiState.value = UiState.Loading
            }

            // 检查是否正在加载（防止重复调用）
            if (loadingSections[cacheKey] == true) return@launch
            // Cleared in finally, so a failed fetch does not block later loads of the same key.
            loadingSections[cacheKey] = true

            try {
                // An empty sortOrder falls back to the group's default order.
                val sort = sortOrder.ifEmpty { SortOrder.defaultFor(group) }
                val lang = Locale.getDefault().language
                val songs = MusicAppUtils.getChartSongs(lang, group, type, sort = sort)
                val songDetails = songs.map { it.toDetail() }

                PlaylistAddDialog.saveSongs(cacheKey, songDetails)
                _uiState.value = UiState.Success(songDetails)
            } catch (e: Exception) {
                // 如果已有缓存数据，静默失败，不覆盖 UI
                if (cached.isNullOrEmpty()) {
                    _uiState.value = UiState.Error(e.message ?: "error")
                } else if (forceRefresh) {
                    _uiState.value = UiState.Success(cached)
                }
            } finally {
                loadingSections[cacheKey] = false
            }
        }
    }

    fun search(query: String) {
        viewModelScope.launch {
            // 先取消上一次搜索再开始新的搜索
            searchJob?.cancelAndJoin()
            // Launched as a child of the outer coroutine after the old job has fully ended, so two
            // searches never write state at once.
            searchJob = launch {
                try {
                    _uiState.value = UiState.Loading
                    val results = withContext(Dispatchers.IO) {
                        MusicAppUtils.searchSongs(query)
                    }
                    _uiState.value = UiState.Success(results.map { it.toDetail() })
                } catch (e: Exception) {
                    // The same fixed message is shown whatever exception was thrown.
                    _uiState.value = UiState.Error("网络异常")
                }
            }
        }
    }

    /**
     * 重新加载 section（不展示缓存，先显示 loading）
     */
    fun reloadSection(type: String, group: String, sortOrder: String) {
        loadSection(type, group, forceRefresh = true, sortOrder = sortOrder)
    }

    /**
     * True only after a load has recorded a language and the default locale's language has since
     * changed.
     */
    fun hasLanguageChanged(): Boolean {
        return language.isNotEmpty() &&
                language != Locale.getDefault().language
    }
    fun isRecommendedSection(sectionType : SectionType) : Boolean{
        return sectionType == SectionType.NEW || sectionType == SectionType.HOT
                || sectionType == SectionType.POPULAR || sectionType == SectionType.TRENDING
                || sectionType == SectionType.RANKINGS || sectionType == SectionType.RECOMMENDED
    }

    fun hasExploreGroup(sectionType : SectionType) : Boolean{
        val group = sectionType.toExploreGroup()
        // A blank group or the "Charts" group counts as having no explore group.
        return group.isNotEmpty() && group != "Charts"
    }
}
