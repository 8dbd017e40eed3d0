package render;

/**
 * A full-screen visualizer: a View that draws the audio by itself. requiredDataType() other than
 * 0 means its resources are loaded by a VisualizerLoader, else the host calls load().
 */
public interface VisualizerRenderer {
    int requiredDataType();

    void load();

    void cancelLoading();

    void onActivityResume();

    void onActivityPause();

    void releaseView();

    void release();
}
