package com.google.android.gms.ads.appopen;

/**
 * Stand-in for Google Mobile Ads' app-open ad (the SDK is not served here). No ad is ever loaded.
 */
public abstract class AppOpenAd {
}
