package cutter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * What the cutter screens ask of the app that hosts them: its main screen, its ads and where cut
 * files go. The members with a body are the ones an app may leave out: no gift, no interstitial.
 */
interface ModuleBridge {
    fun openMain(activity: Activity)

    fun openMainAndFinish(activity: Activity)

    fun isAdEnabled(): Boolean

    fun showAd(any: Any, activity: Activity, parentView: ViewGroup)

    fun hideAd(any: Any, activity: Activity, activityRoot: ViewGroup)

    fun onActivityResume(activity: Activity)

    fun onFileRenamed(context: Context?, mediaStoreId: Long, newName: String, newPath: String)

    fun onFileSaved(context: Context?, mediaStoreId: Long, path: String)

    fun isBannerEnabled(): Boolean

    fun attachBannerArea(activity: Activity, container: ViewGroup)

    fun onBannerRemoved(container: ViewGroup)

    fun isEnabledByDefault(): Boolean = true

    /** The folder cut files are written to, ending with a slash. */
    fun getSavePath(): String

    fun showGift(activity: Activity, view: View) {}

    fun destroyGift(view: View) {}

    fun loadInterstitial(activity: Activity) {}

    /** True when an interstitial is shown, so the caller only closes its dialog. */
    fun tryShowInterstitial(): Boolean = false

    fun shouldShowHome(): Boolean = true

    fun showAd(activity: Activity) {}
}
