package com.fenvaro.ui.cast.ui.activity.controller;

/**
 * Shows the chosen picture on the picked device, with the same controls.
 */
public class ImageControllerActivity extends MediaControllerActivity {
    public static final Launcher launcher = new Launcher(ImageControllerActivity.class);
}
