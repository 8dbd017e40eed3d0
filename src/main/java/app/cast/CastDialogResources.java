/*
 * Holds a title and a message resource ID, both assigned once at class load.
 */
package app.cast;

public abstract class CastDialogResources {
    public static final int messageRes;
    public static final int titleRes;

    static {
        titleRes = 2131951925;
        messageRes = 2131951926;
    }
}
