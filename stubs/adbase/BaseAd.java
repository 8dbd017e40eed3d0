package adbase;

/**
 * Stand-in for the ad library's base ad type; here no ad ever loads.
 */
public interface BaseAd {
}
