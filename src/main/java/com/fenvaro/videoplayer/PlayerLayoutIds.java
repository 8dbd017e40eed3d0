package com.fenvaro.videoplayer;

/**
 * Layout ids of the player's panels.
 */
public class PlayerLayoutIds {
    public static final int previewControls = R.layout.video_preview_controls;
}
