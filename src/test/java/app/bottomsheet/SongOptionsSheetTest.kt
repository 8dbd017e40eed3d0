/*
 * Robolectric tests of the song options sheet and the group sort sheet. Each test starts from a
 * queue of two local songs with the first one playing. It then opens a sheet on a song list and
 * clicks a row by its label or position. Finally it checks the queue, the started activity or the
 * value handed back.
 */
package app.bottomsheet

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.mediasession.PlayerController
import bottomsheet.OptionsSheet
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.ui.NetSongInfoActivity
import kx.music.equalizer.player.pro.R
import model.Song
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.MenuIcons
import playback.SheetConfig
import testing.App
import testing.Looping
import testing.MusicApi
import testing.TestLibrary

/** The song options sheet on online songs, opened the way the online home opens it, and the sort sheet. */
@RunWith(RobolectricTestRunner::class)
class SongOptionsSheetTest {
    @get:Rule
    val temp = TemporaryFolder()
    private lateinit var app: App

    /**
     * Two online songs with distinct urls and authors. The second's author repeats the first's
     * title, so a mix-up of the two songs shows in the details test.
     */
    private val online = listOf(
        MusicItem.Detail(id = "-101", title = "Harbor Lights", author_name = "Ada Vell", url = "https://songs.example/101.wav", serverDataId = "s-1002"),
        MusicItem.Detail(id = "-102", title = "Paper Lanterns", author_name = "The Harbor Lights", url = "https://songs.example/102.wav", serverDataId = "s-1001"),
    )

    @Before
    fun setUp() {
        val library = TestLibrary(temp.newFolder("music"))
        library.addSong("Morning Tram", "Ada Vell", "Calm", 40)
        library.addSong("Quiet River", "Mira Lane", "Calm", 60)
        app = App(library)
        // The queue may be null before anything plays, hence the fallback. Starting at 0 makes
        // Morning Tram the playing song that Play next inserts after.
        PlayerController.play(PlayerController.getSongList() ?: emptyList<Song>(), 0)
        app.settle()
    }

    @After
    fun tearDown() {
        app.finish()
    }

    /** Opens the sheet on song 1 of the online list as NetMusicFragment.showSongPicker does. */
    private fun open(songs: List<Any>): OptionsSheet {
        val sheet: OptionsSheet = SongOptionsSheet(app.activity, 0)
        sheet.setSheetStyle(SheetConfig.MAIN)
        val icons = arrayOf(MenuIcons.FIRST, MenuIcons.SECOND, MenuIcons.THIRD, MenuIcons.FOURTH, MenuIcons.FIFTH)
        sheet.setOptions(app.activity.resources.getStringArray(R.array.song_options), icons)
        // Index 1 picks the list's second song, which is why the tests expect Paper Lanterns or,
        // in the local list, Quiet River.
        sheet.setSongs(1, songs)
        sheet.show()
        app.settle()
        return sheet
    }

    private fun choose(sheet: OptionsSheet, label: String) {
        val list = sheet.findViewById<RecyclerView>(R.id.sheet_options)!!
        // The dialog's views are laid out by hand so the RecyclerView has rows to read and click.
        App.layout(sheet.window!!.decorView)
        val labels = App.rows(list, R.id.option_label)
        App.clickRow(list, labels.indexOf(label))
        app.settle()
    }

    private fun queueTitles() = PlayerController.getSongList().map { it.title }

    @Test
    fun playNextPutsTheOnlineSongAfterThePlayingOne() {
        val sheet = open(online)
        assertEquals("Paper Lanterns", sheet.findViewById<TextView>(R.id.sheet_title)!!.text.toString())

        choose(sheet, "Play next")

        assertEquals(listOf("Morning Tram", "Paper Lanterns", "Quiet River"), queueTitles())
        // The queued entry keeps the online song's url, not only its title.
        assertEquals("https://songs.example/102.wav", PlayerController.getSongList()[1].url)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun addToQueuePutsTheOnlineSongLast() {
        choose(open(online), "Add to queue")

        assertEquals(listOf("Morning Tram", "Quiet River", "Paper Lanterns"), queueTitles())
    }

    @Test
    fun detailsOpensTheSongInfoScreenWithTheSong() {
        MusicApi.start()
        choose(open(online), "Details")

        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(NetSongInfoActivity::class.java.name, intent.component!!.className)
        val info = Robolectric.buildActivity(NetSongInfoActivity::class.java, intent).setup().get()
        // The wait lasts until the loading view is gone, so title and artist are read only once
        // loading has ended.
        Looping.until { info.findViewById<android.view.View>(R.id.layout_loading)!!.visibility == android.view.View.GONE }
        assertEquals("Paper Lanterns", info.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("The Harbor Lights", info.findViewById<TextView>(R.id.tv_artist)!!.text.toString())
    }

    @Test
    fun aLocalListActsOnTheLocalSong() {
        // A copy of the queue, so the list handed to the sheet is not the queue itself.
        val local = PlayerController.getSongList().toList()

        choose(open(local), "Play next")

        // Quiet River is song 1 of the local list and is already queued. Play next therefore
        // leaves it in the queue twice: once after the playing song and once at its old place.
        assertEquals(listOf("Morning Tram", "Quiet River", "Quiet River"), queueTitles())
    }

    @Test
    fun sortSheetHandsBackTheChosenOrder() {
        var chosen: String? = null
        val sheet = GroupSortSheet(app.activity, "Global") { chosen = it }
        sheet.setOptions(arrayOf("Newest", "Most played", "Most liked"))
        sheet.show()
        app.settle()

        val list = sheet.findViewById<RecyclerView>(R.id.sheet_options)!!
        App.layout(sheet.window!!.decorView)
        // Row 1 is Most played, and it is handed back as the key listen_num rather than as its
        // label.
        App.clickRow(list, 1)

        assertEquals("listen_num", chosen)
        assertFalse(sheet.isShowing)
    }
}
