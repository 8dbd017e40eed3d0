package app.cast;

import kx.music.equalizer.player.pro.R;

public abstract class CastStringResources {
    /**
     * String shown once a device was picked and the controller opens.
     */
    public static final int toastMessage = R.string.cast_device_connected;
}
