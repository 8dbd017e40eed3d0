/*
 * Sets a MediaStore audio item as the default phone ringtone. setRingtone first checks permission
 * to write system settings. Without it, setRingtone opens that permission's screen for this
 * package and returns, so the caller has to call again once the user allows it.
 */
package app.musicplayer.support;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import resources.Strings;
import utils.ToastHelper;

public abstract class RingtoneHelper {
    public static void setRingtone(Activity activity, long id) {
        if (!Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            applyRingtone(activity, id);
        }
    }

    private static void applyRingtone(Activity activity, long id) {
        // The track id is appended to the external audio content URI to address that track.
        Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            ToastHelper.show(activity, Strings.ringtone_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(activity, Strings.ringtone_failed);
        }
    }
}
