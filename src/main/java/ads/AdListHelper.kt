package ads

import videomedia.MediaInfo

/** Puts ads between a list's videos; this app shows no ads, so the lists stay as they are. */
object AdListHelper {
    fun withAds(videos: List<MediaInfo>): List<Any> = videos

    fun withoutAds(items: List<*>): List<MediaInfo> = items.filterIsInstance<MediaInfo>()

    fun positionWithoutAds(position: Int): Int = position
}
