/*
 * Tracks which song is current and fills its lyric data in the background. updateSong tries three
 * sources in order: a cached .lrc file, a local lyric file found by title and artist, then a
 * search. Each result goes to the VisualizerModes singleton and is reported as a LyricsEvent.
 * loadLyric instead takes a lyric list from a supplied function. Both methods record the song id,
 * cancel the previous job and start a new one, and the search callbacks drop results whose id no
 * longer matches currentSongId.
 */
package app.lyric2

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import app.script.ScriptResult
import app.visualizer.VisualizerModes
import com.fenvaro.music.base.netease.lyric.script.LyricSearcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class LyricManager {
    companion object {
        private var instance: LyricManager? = null

        /**
         * Returns the shared manager, creating it when none is stored yet.
         */
        fun getInstance(): LyricManager {
            if (instance == null) {
                synchronized(LyricManager::class.java) {
                    setInstance(LyricManager())
                }
            }
            return instance!!
        }

        private fun setInstance(manager: LyricManager?) {
            instance = manager
        }
    }

    private val scope: LyricScope = LyricScope()

    /**
     * Empty means no song; ids are kept as text, so updateSong's Long ids and loadLyric's String
     * ids are compared as strings.
     */
    private var currentSongId: String = ""
    private var currentLyric: ScriptResult? = null
    private var downloadJob : Job? = null

    fun updateSong(context: Context, songId: Long, title: String, artist: String, isManual: Boolean, exportFileToExternalDir: Boolean, onEvent: ((LyricsEvent) -> Unit)?, delay: Long) {
        // A repeat of the current song is ignored unless isManual is set, in which case the whole
        // lookup runs again.
        if (currentSongId == songId.toString() && !isManual) {
            return
        }

        currentSongId = songId.toString()
        currentLyric = null
        VisualizerModes.getInstance().setCurrentSong(songId.toString())

        downloadJob?.cancel()
        downloadJob = scope.launch(Dispatchers.IO) {
            // Waits the given milliseconds; zero or a negative value skips the wait.
            if (delay > 0) {
                delay(delay)
            }
            val lrcFile = LyricFileHelper.getLrcFile(context, songId)
            // The cached file wins over local and downloaded lyrics, so a manual update of a
            // cached song only reports LYRIC_EXISTS.
            if (lrcFile.exists()) {
                VisualizerModes.getInstance().setLyricFile(songId.toString(), lrcFile)
                onEvent?.invoke(LyricsEvent.LYRIC_EXISTS)
                return@launch
            }

            val lyricPath = LocalSongLoader.findLocalLyric(context, title, artist)
            if (lyricPath != null && lyricPath.isNotEmpty()) {
                // Success is judged by whether lrcFile exists afterwards, not by the returned
                // flag.
                LyricFileHelper.copyFile(lrcFile, File(lyricPath))
                if (lrcFile.exists()) {
                    VisualizerModes.getInstance().setLyricFile(songId.toString(), lrcFile)
                    onEvent?.invoke(LyricsEvent.COPY_SUCCEED)
                    return@launch
                }
            }

            LyricSearcher.search(context, songId, title, artist, object: LyricSearcher.Callback{
                override fun onScriptResult(songId: Long, scriptResult: ScriptResult) {
                    // A search that finishes after another song became current changes nothing.
                    if (currentSongId == songId.toString()) {
                        currentLyric = scriptResult
                        LyricFileHelper.saveLyric(context, songId, scriptResult.netEaseSongLyric)
                        VisualizerModes.getInstance().setLyricText(songId.toString(), scriptResult.netEaseSongLyric)
                        onEvent?.invoke(LyricsEvent.DOWNLOAD_SUCCEED)
                        // Example: a title of Song gives <external storage>/Download/Song.lrc,
                        // while a title containing ../ leaves the folder and is not exported.
                        val downloadDir = File(Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DOWNLOADS)
                        val path = downloadDir.path + File.separator + title + ".lrc"
                        if (exportFileToExternalDir && isInsideDir(downloadDir, File(path))) {
                            LyricFileHelper.writeLyricFile(File(path), scriptResult.netEaseSongLyric)
                            // Scanning lets the media index see the exported file; the completion
                            // listener does nothing.
                            MediaScannerConnection.scanFile(
                                context.applicationContext, arrayOf(path),
                                null,
                                object : MediaScannerConnection.OnScanCompletedListener {
                                    override fun onScanCompleted(path: String?, uri: Uri?) {

                                    }
                                })
                        }
                    }
                }

                override fun onScriptFailed(songId: Long) {
                    if (currentSongId == songId.toString()) {
                        VisualizerModes.getInstance().setLyricFailed(songId.toString())
                        onEvent?.invoke(LyricsEvent.DOWNLOAD_FAILED)
                    }
                }
            })
        }
    }

    /**
     * Unlike updateSong, a repeat of the current id always returns at once. The job runs on the
     * scope's main dispatcher, so callback runs on the main thread after the list is stored.
     */
    fun loadLyric(songId: String, getLyricList: suspend () -> List<*>, callback: () -> Unit) {
        if (this.currentSongId == songId) {
            return
        }
        currentSongId = songId
        currentLyric = null
        VisualizerModes.getInstance().setCurrentSong(songId)

        downloadJob?.cancel()
        downloadJob = scope.launch {
            val sysLyric = getLyricList()
            VisualizerModes.getInstance().setLyricList(songId, sysLyric)
            callback()
        }
    }

    /**
     * The trailing separator means a sibling such as Download2, or the folder itself, does not
     * count as inside; a failure to resolve paths counts as outside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Empties the current id so the next updateSong or loadLyric call goes ahead for any song.
     */
    fun reset() {
        currentSongId = ""
        currentLyric = null
        VisualizerModes.getInstance().release()
    }
}
