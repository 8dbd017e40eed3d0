/*
 * Each time the observed lifecycle reaches the started state, asks the application to show an
 * app-open ad if one is available, through showAppOpenAdIfAvailable.
 */
package net.fenvaro.android.xmlparser.application;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AdPresentationLifecycleObserver implements LifecycleObserver {
    final private static String TAG = "AdPresentationLifecycleObserver";
    /**
     * Must be the AbstractApplication instance, since onStart casts it to that type.
     */
    final private Context context;

    public AdPresentationLifecycleObserver(Context context) {
        this.context = context;
    }

    /**
     * Fired when the lifecycle owner is started
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.i(TAG, "onStart");
        ((AbstractApplication) context).showAppOpenAdIfAvailable();
    }
}
