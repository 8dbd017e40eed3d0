/*
 * Shows a single-line text box filled with the song's title. On OK the input is trimmed and rename
 * moves the file to the new name, with the codec as extension, in the same folder. It then writes
 * TITLE and DATA to the song's MediaStore audio row and calls onRenamed with the title and the new
 * path. A rename that fails, or one whose target already exists, shows a toast and changes
 * nothing.
 */
package dialogs

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.provider.MediaStore
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File
import kx.music.equalizer.player.pro.R
import utils.ToastHelper

/**
 * Asks for a new name of a saved song; OK renames the file in its folder, updates its MediaStore
 * row and hands the new title and path to onRenamed.
 */
class RenameDialog(
    private val activity: Activity,
    private val mediaId: Long,
    private val title: String,
    private val path: String,
    private val codec: String,
    private val onRenamed: (String, String) -> Unit
) {
    fun show() {
        val input = EditText(activity).apply {
            setSingleLine()
            setText(title)
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.cutter_rename)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> rename(input.text.toString().trim()) }
            .show()
    }

    private fun rename(newTitle: String) {
        // An empty or unchanged name does nothing and shows no message.
        if (newTitle.isEmpty() || newTitle == title) return
        val file = File(path)
        // Slashes become underscores so that the file stays in its folder: "a/b" with codec mp3
        // gives "a_b.mp3", while the title written to MediaStore keeps "a/b".
        val target = File(file.parentFile, "${newTitle.replace('/', '_')}.$codec")
        // An existing target is refused before renameTo, so another file with that name is never
        // replaced.
        if (target.exists() || !file.renameTo(target)) {
            ToastHelper.show(activity, R.string.cutter_rename_failed)
            return
        }
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.TITLE, newTitle)
            put(MediaStore.Audio.Media.DATA, target.path)
        }
        // The updated row count is not checked, so onRenamed runs even if no row matched mediaId.
        activity.contentResolver.update(
            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId), values, null, null
        )
        onRenamed(newTitle, target.path)
    }
}
