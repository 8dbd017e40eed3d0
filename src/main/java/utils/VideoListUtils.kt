package utils

import videomedia.MediaInfo

/**
 * The rows of a video list and the videos among them. The lists here have a row for each video
 * and no other rows, grouped or not.
 */
object VideoListUtils {
    fun groupVideos(videos: List<MediaInfo>, grouped: Boolean): List<Any> = videos

    fun getVideos(rows: List<*>, grouped: Boolean = true): List<MediaInfo> = rows.filterIsInstance<MediaInfo>()

    fun getVideoCount(itemCount: Int, grouped: Boolean): Int = itemCount

    /** The index among the videos of the row at position. */
    fun getVideoPosition(position: Int, grouped: Boolean): Int = position
}
