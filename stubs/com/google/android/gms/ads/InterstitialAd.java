package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's full-screen ad; it never has an ad loaded.
 */
public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
