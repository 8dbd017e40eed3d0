package params

import videomedia.MediaInfo

/** What the video player is asked to play: a list and the position it starts at. */
class PlayParams private constructor(val videos: List<MediaInfo>, val position: Int) {
    class Builder {
        private var videos: List<MediaInfo> = emptyList()
        private var position = 0

        fun videos(videos: List<*>) = apply { this.videos = videos.filterIsInstance<MediaInfo>() }

        fun position(position: Int) = apply { this.position = position }

        fun build() = PlayParams(videos, position)
    }
}
