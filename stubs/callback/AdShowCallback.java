package callback;

/**
 * Stand-in for the ad library's show callback; no ad is shown here, so it is never called.
 */
public interface AdShowCallback {
}
