package listener;

/**
 * Told how far a file operation is, in percent.
 */
public interface ProgressListener {
    void onProgress(double progress);
}
