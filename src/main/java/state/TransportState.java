package state;

/**
 * The play state a renderer reports.
 */
public enum TransportState {
    PLAYING, PAUSED, STOPPED
}
