package net.fenvaro.android.xmlparser.application;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the app-open ad once one has loaded, and the consent it is requested under.
 */
public class AppOpenAdManager {
    private AppOpenAd appOpenAd;
    private ConsentStatus consentStatus;

    public void initialize(Context context, ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public AppOpenAd getAppOpenAd() {
        return appOpenAd;
    }
}
