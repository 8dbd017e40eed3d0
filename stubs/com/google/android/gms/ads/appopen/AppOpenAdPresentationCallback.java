package com.google.android.gms.ads.appopen;

/**
 * Stand-in for Google Mobile Ads' app-open presentation callback.
 */
public abstract class AppOpenAdPresentationCallback {
    public void onAppOpenAdClosed() {
    }
}
