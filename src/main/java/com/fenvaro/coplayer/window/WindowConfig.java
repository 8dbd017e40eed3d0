package com.fenvaro.coplayer.window;

/**
 * Where a floating window opens and how big it is (px).
 */
public class WindowConfig {
    final int width;
    final int height;
    final int x;
    final int y;

    public WindowConfig(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
}
