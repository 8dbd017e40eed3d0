package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the consent SDK's consent store (the SDK is not served here); nothing is known of
 * the user's consent.
 */
public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
