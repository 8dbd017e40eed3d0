package utils

import android.content.Context
import videomedia.MediaInfo

/** What a video list holds after a file operation on some of its videos. */
object FileOperationHelper {
    /** type 0: deleted, 1: renamed (to the files made), 2: encrypted, 3: decrypted. */
    fun handleOperation(context: Context, type: Int, operated: ArrayList<MediaInfo>, current: ArrayList<MediaInfo>,
                        fileBeans: List<MediaInfo>): List<MediaInfo> {
        val ids = operated.map { it.id }.toSet()
        if (type == 1) {
            return current.map { video -> if (video.id in ids) fileBeans.getOrNull(operated.indexOfFirst { it.id == video.id }) ?: video else video }
        }
        return current.filter { it.id !in ids }
    }
}
