/*
 * Recolours the positive and negative buttons with the pagertop colour. Buttons that are absent,
 * or not yet created because the dialog has not been shown, are skipped, so the call belongs after
 * show.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import kx.music.equalizer.player.pro.R;

/**
 * Gives a shown dialog's buttons the app's colour.
 */
public class DialogHelper {
    public static void showDialog(Activity activity, AlertDialog dialog) {
        int color = activity.getResources().getColor(R.color.pagertop);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null) {
                dialog.getButton(which).setTextColor(color);
            }
        }
    }
}
