package callback;

/**
 * Stand-in for the ad library's native-ad callback.
 */
public interface NativeAdListener {
}
