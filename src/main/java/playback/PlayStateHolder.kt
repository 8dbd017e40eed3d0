package playback

import android.content.Context
import app.mediasession.PlayerController
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.entity.toMusic
import kotlinx.coroutines.flow.MutableStateFlow
import music.catalog.MusicTag
import model.Song

/**
 * The play state the screens show: the song the player holds and whether it plays; for the online
 * lists also the list and song that play (by their server ids) and how starting them went.
 */
object PlayStateHolder {
    sealed class PlaybackStatus {
        class Idle(val position: Long = 0L) : PlaybackStatus()
        class Loading : PlaybackStatus()
        class Success : PlaybackStatus()
        class Failure : PlaybackStatus()
        class Error : PlaybackStatus()
        class Playing : PlaybackStatus()
        class Paused : PlaybackStatus()
        class Buffering : PlaybackStatus()
        class Stopped : PlaybackStatus()
    }

    var currentSong: Song? = null
        private set
    var playing = false
        private set

    /** The status; the screens read it under several names. */
    @JvmField
    val status = MutableStateFlow<PlaybackStatus>(PlaybackStatus.Idle())
    val state get() = status
    val playState get() = status
    fun statusFlow() = status
    fun playbackStatus() = status
    fun playStateFlow() = status
    fun playbackState() = status

    private var key = ""
    private var section = ""
    private var types = emptySet<String>()

    /** The playing song as "section_serverId" ("_serverId" outside a section). */
    val playingKey get() = key
    /** The types of the list that plays. */
    val currentType get() = types
    /** The server id of the playing online song, if one plays. */
    val playingId: Set<String> get() = currentSong?.songId?.takeIf { it.isNotEmpty() }?.let { setOf(it) } ?: emptySet()
    val playingServerDataId get() = playingId
    fun currentQueueIds() = playingId

    fun setPlayingKey(key: String) {
        this.key = key
    }

    fun setSectionId(id: String) {
        section = id
    }

    fun keyOf(detail: MusicItem.Detail) = "${section}_${detail.serverDataId}"
    fun keyOf(song: Song) = "${section}_${song.songId}"

    /** The type a detail asks the server for: a chart's API name (TRENDING gives "trending"), else the section's name. */
    fun typeOf(section: SectionType): String =
        MusicTag.values().firstOrNull { it.name.equals(section.name, true) }?.apiName ?: section.name

    /** The player's state changed: the song it holds and whether it plays. */
    @JvmStatic
    fun update(song: Song?, isPlaying: Boolean) {
        currentSong = song
        playing = isPlaying
        status.value = when {
            song == null -> PlaybackStatus.Stopped()
            isPlaying -> PlaybackStatus.Playing()
            else -> PlaybackStatus.Paused()
        }
    }

    /** Plays the online songs from the start one; the list is of the given type. */
    fun playList(context: Context, songs: List<MusicItem.Detail>, start: Int, type: String) {
        types = setOf(type)
        play(context, songs, start)
    }

    fun play(context: Context, songs: List<MusicItem.Detail>, start: Int) {
        if (start !in songs.indices) return
        key = "${section}_${songs[start].serverDataId}"
        status.value = PlaybackStatus.Loading()
        PlayerController.playList(songs.map { it.toMusic() }, start)
    }

    fun playOnlineList(context: Context, songs: MutableList<MusicItem.Detail>, start: Int) = play(context, songs, start)
}
