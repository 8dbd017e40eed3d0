package kx.music.equalizer.player.config;

/**
 * The app's theme settings, named to ThemeConfig at start.
 */
public class ThemeSettings {
}
