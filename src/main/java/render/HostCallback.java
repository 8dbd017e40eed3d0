package render;

/**
 * What a VisualizerLoader tells the screen hosting the renderer.
 */
public interface HostCallback {
    /** The renderer's resources are loaded. */
    void onStateChanged();

    /** The host lets go of the renderer's view. */
    void releaseRendererView();
}
