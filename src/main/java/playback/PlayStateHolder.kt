package playback

import model.Song

/**
 * The song the player holds and whether it plays, for the screens that show it.
 */
object PlayStateHolder {
    var currentSong: Song? = null
        private set
    var playing = false
        private set

    @JvmStatic
    fun update(song: Song?, isPlaying: Boolean) {
        currentSong = song
        playing = isPlaying
    }
}
