/*
 * Holds one integer resource identifier in a static field set by a static initializer.
 */
package app.widget;

public abstract class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2130969526;
    }
}
