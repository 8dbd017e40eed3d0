/*
 * Registers the callbacks object returned by CollectActivityCallbacks.get() for the application's
 * activity lifecycle, as an androidx.startup initializer.
 */
package net.fenvaro.android.collect

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.startup.Initializer

class CollectOpenInit : Initializer<Unit> {

	fun registerCallbacks(context: Context) {
		(context as? Application)?.apply {
			registerActivityLifecycleCallbacks(CollectActivityCallbacks.get())
			Log.d("CollectOpenInit", "create: ")
		}
	}

	override fun create(context: Context) {
		registerCallbacks(context)
	}

	override fun dependencies(): List<Class<out Initializer<*>>> {
		// No prerequisite initializers must run first.
		return emptyList()
	}
}
