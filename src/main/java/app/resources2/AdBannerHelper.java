package app.resources2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.musicplayer.support.BannerAds;

/**
 * Ads inside list rows: a native ad in the row's container.
 */
public class AdBannerHelper {
    public static void show(Context context, ViewGroup container) {
        if (context instanceof Activity) {
            BannerAds.loadNativeAd((Activity) context, container, null);
        }
    }

    public static void loadBanner(Context context, ViewGroup container) {
        show(context, container);
    }
}
