/*
 * Provides an empty static method that callers run as a no-op statement.
 */
package app.musicplayer.support;

public abstract class NoOp {
    public static void doNothing() {
    }
}
