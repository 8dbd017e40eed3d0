package app.mediasession;

/**
 * What a headset button press means: one, two or three clicks of the single button, or the
 * dedicated next, previous and play/pause keys.
 */
public interface MediaButtonListener {
    void onSingleClick();

    void onDoubleClick();

    void onTripleClick();

    void onNext();

    void onPrevious();

    void onPlayPause();
}
