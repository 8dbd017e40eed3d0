/*
 * Gives the visualizer's permission dialog its title, message and positive-button text as string
 * ids from the app's generated R class.
 */
package res;

import kx.music.equalizer.player.pro.R;

/**
 * Texts of the visualizer's permission dialog.
 */
public class DialogStrings {
    public static final int permissionTitle = R.string.permission_dialog_title;
    public static final int permissionMessage = R.string.permission_record_message;
    public static final int permissionPositive = R.string.visualizer_permission_allow;
}
