package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import callback.BannerAdListener;
import callback.InterstitialAdListener;
import callback.NativeAdListener;

/**
 * Stand-in for the ad library (not served here): it never has an ad, so nothing is shown and the
 * callers' no-ad paths run.
 */
public class AdsHelper {
    private static AdsHelper instance;

    public static synchronized AdsHelper getInstance(Application application) {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public void showBannerAd(Activity activity, ViewGroup container) {
    }

    public void showCollapsibleBannerAd(Activity activity, ViewGroup container, String placement, int type,
                                        BannerAdListener listener) {
        listener.onAdFailed("no ad");
    }

    public void loadNativeAd(Activity activity, ViewGroup container, String placement, int type, boolean large,
                             NativeAdListener listener) {
    }

    public void removeAd(ViewGroup container) {
    }

    public void destroyBannerAd(ViewGroup container) {
    }

    /**
     * Returns false: no interstitial is shown.
     */
    public boolean showInterstitialAd(Activity activity, String placement, boolean alwaysShow,
                                      InterstitialAdListener listener) {
        return false;
    }

    public void preloadAds() {
    }

    /**
     * No consent form is needed, so there are no privacy options to show.
     */
    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity) {
    }

    private static Object loadCallback;
    private static Object showCallback;

    /**
     * The callbacks the app hands in for ad loads and shows; none is called, as no ad loads.
     */
    public static void setLoadCallback(Object callback) {
        loadCallback = callback;
    }

    public static void setShowCallback(Object callback) {
        showCallback = callback;
    }
}
