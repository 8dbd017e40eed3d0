/*
 * Holds one icon resource ID as a constant assigned once at class load.
 */
package app.cast;

public abstract class CastIconResources {
    public static final int iconRes;

    static {
        iconRes = 2131623938;
    }
}
