/*
 * Wraps a shared ad helper to show standard, collapsible and native banners and interstitials for
 * an activity. Static state links the calls: a displayed interstitial sets hasInterstitialShown,
 * and the next createBanner consumes it to show a plain banner. bannerCount decides which
 * createBanner calls get a collapsible banner. Every method fetches the helper through the
 * activity's Application, so screens share one helper per application.
 */
package app.musicplayer.support;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.fenvaro.musicbase.view.AdLayout;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import callback.BannerAdListener;
import callback.InterstitialAdListener;
import callback.NativeAdListener;

public abstract class BannerAds {
    /**
     * Set by the interstitial listener when an ad is displayed and cleared by the next
     * createBanner.
     */
    private static boolean hasInterstitialShown = false;
    enum BannerMode {COLLAPSIBLE, DEFAULT}
    private static BannerMode bannerMode = BannerMode.DEFAULT;
    /**
     * Starts at 1 and grows by one on every createBanner call, whichever branch runs.
     */
    private static int bannerCount = 1;
    // Show a standard banner ad.
    public static void showBanner(Activity activity, ViewGroup adContainer) {
        if (activity == null)
            return;
        AdsHelper.getInstance(activity.getApplication()).showBannerAd(activity, adContainer);
    }

    // Show a collapsible banner ad.
    public static void showCollapsibleBanner(Activity activity, ViewGroup adContainer, BannerAdListener adListener) {
        if (activity == null)
            return;

        // Only failures are forwarded, and a null adListener is accepted, which is what
        // createBanner passes.
        AdsHelper.getInstance(activity.getApplication()).showCollapsibleBannerAd(activity, adContainer, "", 0, new BannerAdListener() {
            @Override
            public void onAdFailed(String s) {
                if (adListener != null) adListener.onAdFailed(s);
            }
        });
    }

    // Every fourth banner is collapsible, unless an interstitial was just shown.
    public static void createBanner(Activity activity, ViewGroup adContainer) {
        // A displayed interstitial forces a standard banner on this call, and the counter still
        // advances. Example: calls with bannerCount 1, 2 and 3 show standard banners and the call
        // at 4 a collapsible one; if an interstitial was shown just before that call, the next
        // collapsible slot is 8.
        if (hasInterstitialShown) {
            showBanner(activity, adContainer);
            Log.e("banner", "hasShowInterstitialAd createBanner");
            hasInterstitialShown = false;
        } else {
            if (bannerCount % 4 == 0) {
                Log.e("banner", "CollapsibleBanner");
                showCollapsibleBanner(activity, adContainer, null);
                bannerMode = BannerMode.COLLAPSIBLE;
            } else {
                Log.e("banner", "createBanner");
                showBanner(activity, adContainer);
                bannerMode = BannerMode.DEFAULT;
            }
        }
        bannerCount++;
    }

    // Load native ad.
    public static void loadNativeAd(Activity activity, ViewGroup adContainer, NativeAdListener adListener) {
        AdsHelper.getInstance(activity.getApplication()).loadNativeAd(activity, adContainer, "", 1, false, adListener);
    }

    // Remove the ad from the container.
    public static void removeBanner(Activity activity, ViewGroup adContainer) {
        AdsHelper.getInstance(activity.getApplication()).removeAd(adContainer);
    }

    // Remove the ad from the ad layout.
    public static void clearAdLayout(Activity activity, AdLayout adLayout) {
        AdsHelper.getInstance(activity.getApplication()).removeAd(adLayout);
    }

    /**
     * Asks the helper to destroy the banner in the container, whereas removeBanner calls its
     * removeAd.
     */
    public static void releaseBanner(Activity activity, ViewGroup adContainer) {
        AdsHelper.getInstance(activity.getApplication()).destroyBannerAd(adContainer);
    }

    // Show a full-screen interstitial ad; the callback runs when it closes or when it is not shown.
    public static void showInterstitial(Activity activity, AdCallback adListener) {
        showInterstitialAd(activity, true, adListener);
    }


    public interface AdCallback {
        void onAdClosed();
    }


    /**
     * Calls callback.onAdClosed right away when activity is null or the helper reports that it did
     * not show the ad; otherwise the call waits for the listener's onAdClosed. hasAlwaysShow is
     * passed to the helper unchanged.
     */
    public static void showInterstitialAd(Activity activity, boolean hasAlwaysShow, AdCallback callback) {
        boolean res;
        if (activity == null) {
            res = false;
        } else {
            res = AdsHelper.getInstance(activity.getApplication()).showInterstitialAd(activity, "", hasAlwaysShow, new InterstitialAdListener() {
                @Override
                public void onAdShowed() {
                    // Records that a full-screen ad appeared, so the next createBanner shows a
                    // standard banner.
                    hasInterstitialShown = true;
                }

                @Override
                public void onAdClosed() {
                    callback.onAdClosed();
                }
            });
        }

        if (!res) {
            callback.onAdClosed();
        }
    }

    /**
     * Asks the helper to load ads ahead of use; PermissionHelper calls this just before opening
     * the settings screen.
     */
    public static void preloadAds(Activity activity) {
        AdsHelper.getInstance(activity.getApplication()).preloadAds();
    }
}
