/*
 * Gives Java and Compose callers one entry point to the lyric service, manager, event bus, cache
 * and lyric activities, and most methods forward a single call. The Compose builders put together
 * a "more" menu of four items plus a reset-confirmation dialog handle, and an activity shows it
 * through setContent. The only shared state is one state flow holding a pending LyricData.
 * registerMusicInfoChanged consumes it and renders each value. Searching online goes through a
 * PendingIntent, with a direct start as the fallback.
 */
package app.lyric

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import com.fenvaro.baselyric.ui.activity.AllLyricActivity
import com.fenvaro.baselyric.ui.activity.LyricEditorActivity
import compose.ComposeHandle
import compose.setContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import manager.LyricEventBus
import app.lyric2.LyricFileHelper
import app.lyric2.LyricManager
import app.lyric2.LyricsEvent
import app.lyric2.SourceType
import kx.music.equalizer.player.pro.R
import model.LyricColors
import model.LyricData
import model.LyricMoreItem
import info.MusicInfoProvider
import service.LyricCacheManager
import service.LyricService
import ui.LyricMoreList
import ui.resetDialog
import ui.show

object LyricApi {

    @JvmStatic
    fun setLyricDisplayEnabled(context: Context, enabled: Boolean) {
        LyricService.getInstance().setDisplayEnabled(context, enabled)
    }

    @JvmStatic
    fun registerLyricListener(application: Application, listener: LyricService.LyricListener) {
        LyricService.register(application, listener)
    }

    @JvmStatic
    fun registerMusicInfoChanged(
        activity: ComponentActivity,
        onRename: (LyricData) -> Unit,
        colors: LyricColors
    ) {
        // The collector runs in the activity's lifecycleScope, so it is cancelled when the
        // activity is destroyed. Each value received replaces the whole activity content.
        activity.lifecycleScope.launchLyricCollector { lyricData ->
            activity.setContent {
                show(lyricData, clickListener = onRename, lyricColors = colors)
            }
        }
    }

    @Composable
    fun buildLyricMoreState(
        songId: Long,
        songName: String,
        artistName: String,
        lyricColors: LyricColors = LyricColors.default()
    ): ComposeHandle {
        val content = LocalContext.current

        // Built first because the close item's callback calls dispose on this handle.
        val lyricDialogState = buildResetLyricState(songId, lyricColors)

        // remember keeps the same lambda across recompositions and rebuilds it only when one of
        // the keyed inputs changes. The same pattern is used for each callback below.
        val onOpenAllLyricsWithSong = remember(content, songId, songName, artistName) {
            {
                openAllLyricsWithSong(
                    content,
                    songId,
                    songName,
                    artistName
                )
            }
        }
        val activityOpenWithSongItem =
            LyricMoreItem.createOpenWithSongItem(onOpenAllLyricsWithSong = onOpenAllLyricsWithSong)

        val onOpenAllLyrics = remember(content, songId) {
            { openAllLyrics(content, songId) }
        }
        val onOpenAllLyricsItem = LyricMoreItem.createOpenAllItem(onOpenAllLyricsWithSong = onOpenAllLyrics)

        val onOpenLyricEditor = remember(content, songId, lyricColors) {
            { openLyricEditor(content, songId, lyricColors) }
        }
        val onOpenLyricEditorItem =
            LyricMoreItem.createEditItem(onOpenLyricEditor = onOpenLyricEditor)

        val onOpenLyricDialog: () -> Unit = remember(lyricDialogState) {
            { lyricDialogState.dispose() }
        }
        val onOpenLyricDialogItem = LyricMoreItem.createCloseItem(onOpenLyricDialog = onOpenLyricDialog)

        // The array order sets the order in which the four items are listed.
        return buildLyricMoreState(
            arrayOf(
                activityOpenWithSongItem,
                onOpenAllLyricsItem,
                onOpenLyricEditorItem,
                onOpenLyricDialogItem
            ).toList(), lyricColors
        )
    }

    @Composable
    fun buildLyricMoreState(
        lyricMores: List<LyricMoreItem>,
        lyricColors: LyricColors = LyricColors.default()
    ): ComposeHandle {
        return ComposeHandle.create {
            LyricMoreList(
                lyricMores, lyricColors, it
            )
        }
    }

    @Composable
    fun buildResetLyricState(
        songId: Long, lyricColors: LyricColors = LyricColors.default()
    ): ComposeHandle {
        val content = LocalContext.current
        val title = stringResource(R.string.reset_title)
        val confirm = stringResource(R.string.reset_confirm)
        val cancel = stringResource(R.string.cancel)
        // Confirming clears both the saved lyric and its cache entry for this song.
        val onPositiveClick = remember(content, songId) {
            { clearLyricForSong(content, songId) }
        }
        return resetDialog(
            title = title,
            message = confirm,
            negativeText = cancel,
            lyricColors = lyricColors,
            onPositiveClick = onPositiveClick,
        )
    }

    @JvmStatic
    fun showLyricMoreDialog(
        activity: ComponentActivity,
        songId: Long,
        songName: String,
        artistName: String,
        colors: LyricColors
    ) {
        // Replaces the activity's whole content on every call.
        activity.setContent {
            buildLyricMoreState(songId, songName, artistName, colors)
        }
    }

    @JvmStatic
    fun openLyricEditor(context: Context, songId: Long, colors: LyricColors) {
        LyricEditorActivity.to(context, songId, colors)
    }

    @JvmStatic
    fun openAllLyrics(context: Context, songId: Long) {
        // Passes empty name and artist with a last argument of 0, while openAllLyricsWithSong
        // passes both with 1.
        AllLyricActivity.to(context, songId, "", "", 0)
    }

    @JvmStatic
    fun openAllLyricsWithSong(context: Context, songId: Long, musicName: String, artistName: String) {
        AllLyricActivity.to(context, songId, musicName, artistName, 1)
    }

    @JvmStatic
    fun searchLyricOnline(context: Context, musicName: String) {
        try {
            // The name is URL-encoded and ".lrc" is appended, so "My Song" gives "My%20Song.lrc"
            // as the query.
            val uri = Uri.parse("http://www.google.cn/search?q=" + Uri.encode(musicName) + ".lrc")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Needed because the context may not be an activity, and starting an activity outside
            // one requires a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates
            // it; FLAG_IMMUTABLE is required when targeting recent Android versions.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
                // If the pending intent was cancelled, the same intent is started directly
                // instead.
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // Any failure is printed and swallowed, so callers get no signal that the search did
            // not open.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun clearLyricForSong(context: Context, currentSongId: Long) {
        // Overwrites the stored lyric with an empty string and then drops the cache entry, whose
        // key is the id as decimal text, e.g. 42L becomes "42".
        LyricFileHelper.saveLyric(context, currentSongId, "")
        LyricCacheManager.getInstance().remove(currentSongId.toString())
    }

    @JvmStatic
    fun stopLyricService() {
        LyricService.getInstance().stop()
    }

    @JvmStatic
    fun addLyricListener(listener: (SourceType) -> Unit) {
        LyricEventBus.getInstance().addListener(listener)
    }

    @JvmStatic
    fun downloadLyric(
        context: Context,
        id: Long,
        title: String,
        artist: String,
        autoUseFirstLyric: Boolean,
        isNetwork: Boolean,
        clickListener: (LyricsEvent) -> Unit,
        duration: Long
    ) {
        // Forwards every argument unchanged and in the same order.
        LyricManager.getInstance().updateSong(
            context, id, title, artist, autoUseFirstLyric, isNetwork, clickListener, duration
        )
    }

    /**
     * Created on first access and starts at null, which means nothing is pending. Being a
     * StateFlow, it keeps only the latest value, so two writes before the collector runs deliver
     * just the second one.
     */
    val scope: MutableStateFlow<LyricData?> by lazy { MutableStateFlow<LyricData?>(null) }

    // Delivers each non-null value to the listener once, then clears it.
    fun CoroutineScope.launchLyricCollector(listener: (LyricData) -> Unit) {
        launch {
            scope.collect {
                it?.let {
                    listener(it)
                    // Resetting to null stops a collector that starts later from replaying a value
                    // already handled. The null that follows is skipped by the let above.
                    scope.value = null
                }
            }
        }
    }

    @JvmStatic
    fun fetchLyricList(
        songId: String,
        getLyricList: suspend () -> List<*>,
        callback: () -> Unit
    ) {
        // Takes the song id as a string and hands the suspend supplier to the manager, which
        // decides when to run it.
        LyricManager.getInstance().loadLyric(songId, getLyricList, callback)
    }

    @JvmStatic
    fun releaseLyricCache() {
        LyricManager.getInstance().reset()
    }

    @JvmStatic
    fun releaseLyricService() {
        LyricService.getInstance().release()
    }

    @JvmStatic
    fun bindLyricService(service: MusicInfoProvider) {
        LyricService.getInstance().bind(service)
    }

}
