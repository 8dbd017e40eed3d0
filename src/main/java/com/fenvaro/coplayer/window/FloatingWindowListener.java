package com.fenvaro.coplayer.window;

/**
 * Hears when a floating window is shown and when it is closed.
 */
public interface FloatingWindowListener {
    void onShow();

    void onClose();
}
