/*
 * Tag key under which BackDispatcherViews stores and reads listeners on views.
 */
package app.predictiveback;

public abstract class BackTagIds {
    public static final int tagKey = 2131298106;
}
