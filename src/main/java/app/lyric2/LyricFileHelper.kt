/*
 * Keeps helpers for lyric files and small UI tasks. Cached lyric files sit in an lrc folder under
 * the app cache, and each is named after a song id. getLrcFile builds that path. copyLrcFile and
 * saveLyric pass the path to copyFile and writeLyricFile, which fill the file by copying another
 * file or by writing a lyric string. The keyboard and toast extensions are standalone Activity,
 * View and Context helpers.
 */
package app.lyric2

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object LyricFileHelper {

    /**
     * Returns true only when the source exists and the target exists after a copy that overwrites
     * it; a missing source or any thrown exception gives false.
     */
    fun copyFile(targetFile: File, srcFile: File): Boolean {
        try {
            if (srcFile.exists()) {
                srcFile.copyTo(targetFile, true)
                return targetFile.exists()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun copyLrcFile(context: Context, id: Long, srcFile: File): Boolean {
        val targetFile = getLrcFile(context, id)
        return copyFile(targetFile, srcFile)
    }


    /**
     * Only builds the path; nothing is created on disk here.
     */
    fun getLrcDir(context: Context): File {
        return File(context.cacheDir, "lrc")
    }

    fun getLrcFile(context: Context, id: Long): File {
        return File(getLrcDir(context), "${id}.lrc")
    }

    /**
     * Returns what hideSoftInputFromWindow reports; with no focused view the window token passed
     * is null, and any exception is printed and gives false.
     */
    fun Activity.hideKeyboard(): Boolean {
        return try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val v = currentFocus
            imm.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun View.showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }

    fun Context.showToast(messageRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, getString(messageRes), duration).show()
    }

    fun writeLyricFile(targetFile: File, lyricString: String): Boolean {
        // mkdirs also creates the parent folders; the folder made at the target path itself is removed again
        targetFile.mkdirs()
        if (targetFile.exists()) {
            targetFile.delete()
        }
        try {
            // toByteArray encodes the lyric as UTF-8; only an IOException turns into false, and
            // other exceptions propagate to the caller.
            FileOutputStream(targetFile).use {
                it.write(lyricString.toByteArray())
                it.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun saveLyric(context: Context, id: Long, lyricString: String): Boolean {
        val targetFile = getLrcFile(context, id)
        return writeLyricFile(targetFile, lyricString)
    }

}
