package kx.music.equalizer.player.config;

/**
 * The app's component, registered by name with ComponentRegistry at start.
 */
public class AppComponent {
}
