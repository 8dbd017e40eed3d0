package banner;

/**
 * Stand-in for the ad library's banner ad type; here no banner ever loads.
 */
public interface BannerAd {
}
