package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

/**
 * The notification permission the video pages ask for before playing a video's sound in the
 * background; once refused, the request is skipped and the sound plays without it.
 */
object PermissionHelper {
    private const val REQUEST_NOTIFICATION = 3101
    private const val SKIPPED = "notification_request_skipped"

    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_NOTIFICATION && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit().putBoolean(SKIPPED, true).apply()
        }
    }

    fun isGranted(context: Context): Boolean = Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun isRequestSkipped(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SKIPPED, false)

    fun request(fragment: Fragment) {
        fragment.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATION)
    }
}
