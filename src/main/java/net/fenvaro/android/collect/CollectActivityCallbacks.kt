/*
 * Lifecycle callbacks that pair each activity's resume and pause with the Umeng statistics calls,
 * so every screen's visit is timed. The other lifecycle events do nothing.
 */
package net.fenvaro.android.collect

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.umeng.analytics.MobclickAgent

/**
 * Reports each screen's visits to the usage statistics.
 */
object CollectActivityCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Returns the object itself for Java callers that want it as the lifecycle callbacks
     * interface.
     */
    @JvmStatic
    fun get(): Application.ActivityLifecycleCallbacks = this

    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
