package com.fenvaro.coplayer.render;

import lib.core.player.engine.VideoPlayer;

/**
 * A render view's surface, handed to a player to draw into.
 */
public interface SurfaceBinder {
    void bindPlayer(VideoPlayer player);
}
