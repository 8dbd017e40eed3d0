package config

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.share.ShareUtils
import com.fenvaro.video.service.VideoPlayBackgroundService
import com.fenvaro.video.ui.widget.player.PlayerUtils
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
        playVideo(context, PlaylistOptions.Builder().setSongs(params.videos).setStartIndex(params.position).build())
    }

    fun playVideo(context: Context, options: PlaylistOptions) {
        CenterProvider.get().controller.play(context, options)
    }

    /** The app has no search of its own: the library's search opens. */
    fun openSearch(activity: Activity, openLibrarySearch: () -> Unit) {
        openLibrarySearch()
    }

    /** 0: the lists play a video's sound through the app's background service (see playAudio). */
    fun getAudioPlayMode(): Int = 0

    /** Plays the list's sound in the background service. */
    fun playAudio(context: Context, options: PlaylistOptions) {
        PlayerUtils.getInstance(context).setBackgroundPlay(true)
        PlayerUtils.getInstance(context).setPlaylist(options.songs, options.startIndex)
        ContextCompat.startForegroundService(context, Intent(context, VideoPlayBackgroundService::class.java))
    }

    fun isAudioPlaying(): Boolean = VideoPlayBackgroundService.getInstance()?.isPlaying() == true

    fun exitFloatingPlayer(application: Application, release: Boolean) {
        PlayerUtils.getInstance(application).closeFloatingWindow()
    }

    /** Hands the video to an editor app. */
    fun editVideo(activity: Activity, path: String) {
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_EDIT)
            .setDataAndType(ShareUtils.contentUri(activity, path), "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
    }

    /** The app asks nothing before the list deletes videos. */
    fun deleteVideos(activity: Activity, videos: List<MediaInfo>, delete: () -> Unit) {
        delete()
    }

    fun isSearchEnabled(): Boolean = true
}

/** Where the video library finds the player. */
object VideoConfigProvider {
    fun get(): VideoConfigProvider? = this

    fun getVideoPlayer(): VideoPlayer? = VideoPlayer
}
