/*
 * Checks how ExploreViewModel2 fills the online home. It fetches sections from the local MusicApi
 * server, writes them to a cache file, and chooses between that cache and the server by age and
 * language. setUp starts the server and deletes the cache file so each test begins with nothing
 * cached. cache writes a record through ExploreCache and then rewrites its timestamp to age it,
 * and refreshed runs a new view model's refresh and waits until the state leaves Loading. The last
 * test checks how an empty section is reported to the play state and by ExploreViewModel.
 */
package app.explore

import android.app.Application
import com.fenvaro.music.base.net.entity.ChartSection
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.utils.ExploreCache
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.PlayStateHolder
import testing.Looping
import testing.MusicApi
import java.io.File
import java.util.Locale

/** The online home's data: the explore sections from the music API stand-in and their cache. */
@RunWith(RobolectricTestRunner::class)
class ExploreViewModel2Test {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is computed again on each use.
     */
    private val cacheFile get() = File(app.filesDir, "net_music_explore_cache_v2.json")

    /**
     * The default locale is saved so tearDown can undo the Locale.setDefault in the language test.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        MusicApi.start()
        cacheFile.delete()
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
    }

    private fun refreshed(): ExploreViewModel2.UiState {
        val viewModel = ExploreViewModel2()
        viewModel.refresh(app)
        // refresh returns before the result arrives, so the flow is polled until it leaves
        // Loading.
        Looping.until { viewModel.uiFlow.value !is ExploreViewModel2.UiState.Loading }
        return viewModel.uiFlow.value
    }

    /**
     * The cast throws if the state is not Success, which turns an unexpected Error or Loading into
     * a failed test.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sections(state: ExploreViewModel2.UiState) =
        (state as ExploreViewModel2.UiState.Success).data as List<ChartSection>

    private fun firstTitle(state: ExploreViewModel2.UiState) = sections(state)[0].items[0].title

    // A cache of one recommended song, written as the app writes it, then aged by the given hours.
    private fun cache(lang: String, hoursOld: Long) {
        ExploreCache.saveCache(app, MusicItem.ExploreData(recommended = listOf(MusicItem.Detail(id = "-1", title = "Cached Song"))), lang)
        val record = JsonParser.parseString(cacheFile.readText()).asJsonObject
        // Ages the record by hoursOld hours: for 23 the timestamp is set 23 × 3,600,000 =
        // 82,800,000 ms in the past.
        record.addProperty("timestamp", System.currentTimeMillis() - hoursOld * 3600_000)
        cacheFile.writeText(record.toString())
    }

    @Test
    fun loadsTheSectionsFromTheServerAndCachesThem() {
        val sections = sections(refreshed())

        assertEquals(listOf("Recommended", "New", "Genres", "Emotions", "Instruments", "Global", "Charts"), sections.map { it.title })
        assertEquals(listOf("Paper Lanterns", "City Lights", "Quiet Orchard", "Morning Tide"), sections[0].items.map { it.title })
        assertEquals(listOf("Folk", "Electronic"), sections[2].items.map { it.title })
        val charts = sections[6].items
        // The Charts section holds one page per chart, in the order trending, popular, hot, each
        // with its own songs.
        assertEquals(listOf(SectionType.TRENDING, SectionType.POPULAR, SectionType.HOT), charts.map { it.subType })
        assertEquals(listOf("City Lights", "Run the Grid", "Morning Tide"), charts[2].subItems.map { it.title })
        // Song urls point at the running server's audio path.
        assertTrue(sections[0].items[0].url.startsWith(MusicApi.start().url() + "audio/"))
        // The cache records the language it was fetched in, here "en".
        assertEquals("en", ExploreCache.loadCache(app)!!.lang)
    }

    @Test
    fun aFreshCacheInTheLanguageIsShownElseTheServerIsAsked() {
        // A 23-hour-old cache in the same language is shown, while at 25 hours the server is asked
        // again, so the cutoff lies between those ages.
        cache("en", 23)
        assertEquals("Cached Song", firstTitle(refreshed()))

        cache("en", 25)
        assertEquals("Paper Lanterns", firstTitle(refreshed()))
        // The refetch rewrites the cache, so it is fresh again.
        assertTrue(ExploreCache.loadCache(app)!!.isFresh())

        // A cache in another language is not shown, even at one hour old.
        cache("fr", 1)
        val viewModel = ExploreViewModel2()
        viewModel.refresh(app)
        Looping.until { viewModel.uiFlow.value !is ExploreViewModel2.UiState.Loading }
        assertEquals("Paper Lanterns", firstTitle(viewModel.uiFlow.value))
        Locale.setDefault(Locale.FRANCE)
        // After an English load, switching the default locale to French makes isLanguageChanged
        // report true.
        assertTrue(viewModel.isLanguageChanged())
    }

    @Test
    fun anUnreachableServerGivesTheErrorOrAnyCache() {
        // With the server down, no cache gives Error. A cache two days old in another language is
        // still shown.
        MusicApi.down {
            assertTrue(refreshed() is ExploreViewModel2.UiState.Error)

            cache("fr", 48)
            assertEquals("Cached Song", firstTitle(refreshed()))
        }
    }

    @Test
    fun anEmptySectionPlaysNothingAndFails() {
        PlayStateHolder.status.value = PlayStateHolder.PlaybackStatus.Idle()
        // The GLOBAL section "Korean" at index 0 has no songs, so loading it sets the play status
        // to Failure instead of starting playback.
        runBlocking { ExploreViewModel2().loadSections(app, 0, SectionType.GLOBAL, "Korean") }

        assertTrue(PlayStateHolder.status.value is PlayStateHolder.PlaybackStatus.Failure)

        // The older ExploreViewModel loads the same section as Success with an empty list rather
        // than an error.
        val viewModel = ExploreViewModel()
        viewModel.loadSection("Korean", "Global")
        Looping.until { viewModel.uiState.value is ExploreViewModel.UiState.Success }
        assertEquals(emptyList<MusicItem.Detail>(), (viewModel.uiState.value as ExploreViewModel.UiState.Success).list)
    }
}
