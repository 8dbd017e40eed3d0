/*
 * Ad contract: report load state, show on an activity with a callback, expose a banner.
 */
package app.promo;

import adbase.BaseAd;

import android.app.Activity;

import banner.BannerAd;

import callback.AdShowCallback;

public interface AdController extends BaseAd {

    boolean isLoaded();

    boolean showAd(Activity activity, AdShowCallback listener);

    BannerAd getBanner();
}
