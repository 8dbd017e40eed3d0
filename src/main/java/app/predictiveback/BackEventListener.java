package app.predictiveback;

/**
 * Receiver of back events, kept as a view tag by BackDispatcherViews.
 */
public interface BackEventListener {
}
