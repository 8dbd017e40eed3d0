/*
 * Holds fixed integer resource ids as compile-time constants, with dialogAnimation and dialogTheme
 * reusing the first two values.
 */
package app.res;

public abstract class ResourceIds {

    public static final int resourceId = 2131951929;
    public static final int adjacentResourceId = 2131951930;

    public static final int otherResourceId = 2131953227;

    /** The cutter dialog's window animation and theme. */
    public static final int dialogAnimation = resourceId;
    public static final int dialogTheme = adjacentResourceId;

}
