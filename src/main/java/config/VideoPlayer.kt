package config

import android.app.Activity
import android.content.Context
import params.PlayParams
import videocenter.CenterProvider
import videomedia.MediaInfo
import videooptions.PlaylistOptions

/** How the video library plays videos and opens the search: through the app's video player. */
object VideoPlayer {
    /** Told before a video is played; the app has nothing more to do then. */
    fun onPlayVideo(context: Context, video: MediaInfo) {
    }

    fun play(context: Context, params: PlayParams) {
        CenterProvider.get().controller.play(context,
            PlaylistOptions.Builder().setSongs(params.videos).setStartIndex(params.position).build())
    }

    /** The app has no search of its own: the library's search opens. */
    fun openSearch(activity: Activity, openLibrarySearch: () -> Unit) {
        openLibrarySearch()
    }
}

/** Where the video library finds the player. */
object VideoConfigProvider {
    fun get(): VideoConfigProvider? = this

    fun getVideoPlayer(): VideoPlayer? = VideoPlayer
}
