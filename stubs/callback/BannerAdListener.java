package callback;

/**
 * Stand-in for the ad library's banner callback.
 */
public interface BannerAdListener {
    void onAdFailed(String message);
}
