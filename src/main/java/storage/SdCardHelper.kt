package storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

/**
 * Files on a removable card (SD card): the app writes them through the folder access the user
 * grants once (request 12110), which is kept.
 */
object SdCardHelper {
    private const val KEY = "sd_card_tree_uri"
    private var roots: List<String> = emptyList()
    private var treeUri: Uri? = null
    private var pending: (() -> Unit)? = null

    /** Finds the cards' roots, and the access granted before. */
    fun init(context: Context) {
        roots = ContextCompat.getExternalFilesDirs(context, null).drop(1).filterNotNull()
            .map { it.path.substringBefore("/Android/") }
        treeUri = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null)?.let(Uri::parse)
    }

    fun isSdCardPath(path: String?): Boolean = path != null && roots.any { path.startsWith(it) }

    fun getSdCardUri(): Uri? = treeUri

    /** Runs granted at once with access, or once the user has granted it. */
    fun requestPermission(fragment: Fragment, uri: Uri?, granted: () -> Unit) {
        if (uri != null) {
            granted()
            return
        }
        pending = granted
        fragment.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 12110)
    }

    fun onActivityResult(fragment: Fragment, requestCode: Int, data: Intent?) {
        val uri = data?.data ?: return
        val context = fragment.requireContext()
        context.contentResolver.takePersistableUriPermission(uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, uri.toString()).apply()
        treeUri = uri
        pending?.invoke()
        pending = null
    }

    /** Renames the card's file at path through the granted access. */
    fun renameFile(context: Context, path: String, newFileName: String): Boolean {
        val tree = treeUri ?: return false
        val root = roots.firstOrNull { path.startsWith(it) } ?: return false
        val volume = DocumentsContract.getTreeDocumentId(tree).substringBefore(':')
        val document = DocumentsContract.buildDocumentUriUsingTree(tree, volume + ":" + path.removePrefix(root).trimStart('/'))
        return try {
            DocumentsContract.renameDocument(context.contentResolver, document, newFileName) != null
        } catch (e: Exception) {
            false
        }
    }
}
