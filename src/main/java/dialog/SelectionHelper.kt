/*
 * Builds the video list's alert dialogs and shows each one in a DialogFragment host, Shown, under
 * the tag "selection_dialog". Each public method passes a lambda from Context to
 * AlertDialog.Builder to show, which puts it on a new Shown, and Shown calls it in onCreateDialog.
 * Results reach the caller through a DialogCallback, whose value means something different for
 * each method. The lambda lives only in a field, so a fragment the system recreates has no lambda
 * and closes itself.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.Formatter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kx.music.equalizer.player.pro.R
import videomedia.MediaInfo

/** The video list's dialogs: sort, rename, info and the confirmations. */
object SelectionHelper {
    /**
     * The chosen row of R.array.video_sort_columns is used as an index into this array, so both
     * must list the same columns in the same order.
     */
    private val sortColumns = arrayOf("video_title", "date_modified", "video_size", "video_duration")

    /** The result is the column and whether it goes up (ascending). */
    fun showSortDialog(fm: FragmentManager, type: Int, column: String, ascending: Boolean,
                       callback: DialogCallback<Pair<String, Boolean>>) = show(fm) { context ->
        var chosen = maxOf(0, sortColumns.indexOf(column))
        // An unknown column gives an indexOf of -1, which maxOf turns into 0, so the dialog then
        // starts on video_title; chosen changes on each tap and is read when a button is pressed.
        AlertDialog.Builder(context).setTitle(R.string.video_sort)
            .setSingleChoiceItems(R.array.video_sort_columns, chosen) { _, which -> chosen = which }
            .setPositiveButton(R.string.video_sort_ascending) { _, _ -> callback.onResult(Pair(sortColumns[chosen], true)) }
            .setNegativeButton(R.string.video_sort_descending) { _, _ -> callback.onResult(Pair(sortColumns[chosen], false)) }
    }

    fun showRenameDialog(fm: FragmentManager, video: MediaInfo, callback: DialogCallback<String>) = show(fm) { context ->
        val input = EditText(context)
        input.setText(video.title)
        AlertDialog.Builder(context).setTitle(R.string.video_menu_rename).setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                // Blank input or an unchanged title reports nothing, but the dialog still closes;
                // the name is trimmed, so "  clip " arrives as "clip".
                if (name.isNotEmpty() && name != video.title) callback.onResult(name)
            }
            .setNegativeButton(android.R.string.cancel, null)
    }

    /**
     * The duration is divided by 1000 before formatElapsedTime, so it is taken as milliseconds:
     * 125000 shows as 02:05.
     */
    fun showInfoDialog(fm: FragmentManager, video: MediaInfo) = show(fm) { context ->
        AlertDialog.Builder(context).setTitle(video.title)
            .setMessage(context.getString(R.string.video_info, video.path, Formatter.formatFileSize(context, video.size),
                video.width, video.height, DateUtils.formatElapsedTime(video.duration / 1000)))
            .setPositiveButton(android.R.string.ok, null)
    }

    /** The result is the pressed button: DialogInterface.BUTTON_POSITIVE (-1) deletes. */
    fun showDeleteDialog(fm: FragmentManager, callback: DialogCallback<Int>) = show(fm) { context ->
        AlertDialog.Builder(context).setMessage(R.string.video_delete_tip)
            .setPositiveButton(android.R.string.ok) { _, which -> callback.onResult(which) }
            .setNegativeButton(android.R.string.cancel) { _, which -> callback.onResult(which) }
    }

    /** The result is the label of the pressed button, android.R.string.ok or cancel. */
    fun showConfirmDialog(title: String, message: String, fm: FragmentManager, callback: DialogCallback<Int>) = show(fm) { context ->
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onResult(android.R.string.ok) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onResult(android.R.string.cancel) }
    }

    /** The result is 1 when the user agrees to move the video into the private videos. */
    fun showEncryptDialog(fm: FragmentManager, callback: DialogCallback<Int>) = show(fm) { context ->
        AlertDialog.Builder(context).setMessage(R.string.video_encrypt_tip)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onResult(1) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onResult(0) }
    }

    /**
     * The builder lambda is set as a plain field after construction and before show. It is not put
     * in the arguments bundle, which is why a recreated Shown has none.
     */
    private fun show(fm: FragmentManager, build: (Context) -> AlertDialog.Builder) {
        val dialog = Shown()
        dialog.build = build
        dialog.show(fm, "selection_dialog")
    }

    /** A dialog of this helper; one recreated without its callbacks closes. */
    class Shown : DialogFragment() {
        var build: ((Context) -> AlertDialog.Builder)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Without a builder the dialog would be empty and its buttons would reach no callback,
            // so a restored fragment closes at once.
            if (build == null) dismissAllowingStateLoss()
        }

        /**
         * The empty builder keeps onCreateDialog from failing when build is null, which is the
         * case onCreate has already dismissed.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            (build ?: { AlertDialog.Builder(it) })(requireContext()).create()
    }
}
