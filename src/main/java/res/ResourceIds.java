/*
 * Gives short names in one place to the generated R.id values for the visualizer's music
 * indicator, label, playback buttons, touch area, controls and container.
 */
package res;

import kx.music.equalizer.player.pro.R;

/**
 * View ids of the visualizer screen (VisualizerHost).
 */
public class ResourceIds {
    /**
     * Each field holds the same int as the R.id field it reads, so either name finds the same
     * view.
     */
    public static final int musicIndicator = R.id.visualizer_music_indicator;
    public static final int musicLabel = R.id.visualizer_music_label;
    public static final int toggleButton = R.id.visualizer_toggle;
    public static final int previousButton = R.id.visualizer_previous;
    public static final int nextButton = R.id.visualizer_next;
    public static final int touchArea = R.id.visualizer_touch_area;
    public static final int controls = R.id.visualizer_controls;
    public static final int container = R.id.visualizer_container;
}
