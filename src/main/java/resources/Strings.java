/*
 * Collects string ids for dialogs, play-mode labels and ringtone results from the app's generated
 * R class. The simple name matches resources.music.widget.Strings, so code that uses both must
 * qualify one.
 */
package resources;

import kx.music.equalizer.player.pro.R;

/**
 * String ids of the player support classes.
 */
public class Strings {
    public static final int cancel = R.string.cancel;
    public static final int go_to_settings = R.string.go_to_settings;
    public static final int permission_default_message = R.string.permission_default_message;
    /**
     * This id and the next are the same resources as DialogStrings.permissionTitle and
     * permissionMessage in package res, so editing either string changes what both classes give.
     */
    public static final int permission_dialog_title = R.string.permission_dialog_title;
    public static final int permission_record_message = R.string.permission_record_message;
    public static final int permission_storage_message = R.string.permission_storage_message;
    public static final int play_mode_loop = R.string.play_mode_loop;
    public static final int play_mode_loop_one = R.string.play_mode_loop_one;
    public static final int play_mode_shuffle = R.string.play_mode_shuffle;
    public static final int play_mode_shuffle_loop = R.string.play_mode_shuffle_loop;
    public static final int ringtone_failed = R.string.ringtone_failed;
    public static final int ringtone_success = R.string.ringtone_success;
}
