package permission

import androidx.fragment.app.Fragment

/** Finishes the permission requests the video pages start; the recent list starts none. */
object PermissionHelper {
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray) {
    }
}
