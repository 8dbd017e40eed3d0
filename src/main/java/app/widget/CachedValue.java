package app.widget;

/**
 * A value kept in ObjectCache under its key.
 */
public class CachedValue {
}
