/*
 * Holds one color resource ID as a constant assigned once at class load.
 */
package app.cast;

public abstract class CastColorResources {
    public static final int colorRes;

    static {
        colorRes = 2131099743;
    }
}
