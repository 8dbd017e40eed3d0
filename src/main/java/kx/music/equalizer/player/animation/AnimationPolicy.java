package kx.music.equalizer.player.animation;

/**
 * A list page tells its adapter how rows animate in: its RecyclerView's scroll state (0 idle, rows
 * animate the first time only).
 */
public interface AnimationPolicy {
    int getMode();
}
