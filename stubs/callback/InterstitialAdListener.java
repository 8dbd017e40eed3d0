package callback;

/**
 * Stand-in for the ad library's interstitial callback.
 */
public interface InterstitialAdListener {
    void onAdShowed();

    void onAdClosed();
}
