package app.lyric2

import android.content.Context
import android.os.Environment

object LocalSongLoader {

    // Folders searched for lyric files, a few levels deep.
    private val LYRIC_DIRS = arrayOf(Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOWNLOADS)

    /**
     * Path of a .lrc file in the Music or Download folder named "title", "artist - title" or
     * "title - artist" (any case), or null when there is none.
     */
    @JvmStatic
    fun findLocalLyric(context: Context, title: String, artist: String): String? {
        val names = listOf(title, "$artist - $title", "$title - $artist").map { it.lowercase() }
        for (dirName in LYRIC_DIRS) {
            val dir = Environment.getExternalStoragePublicDirectory(dirName)
            val found = dir.walkTopDown().maxDepth(3).firstOrNull {
                it.isFile && it.extension.equals("lrc", true) && it.nameWithoutExtension.lowercase() in names
            }
            if (found != null) {
                return found.path
            }
        }
        return null
    }
}
