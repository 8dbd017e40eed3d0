package app.viewmodel;

/**
 * Monitor object that a store or resolver synchronizes on.
 */
public final class SyncLock {
}
