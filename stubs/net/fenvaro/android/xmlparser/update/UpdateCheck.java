/*
 * Stand-in for the promotion library's update check: it reads the app's update list with
 * UpdateAsyncTask and opens the app's store page when the list names a newer version; otherwise it
 * tells the user that the app is up to date, or that the check failed when no list came.
 */
package net.fenvaro.android.xmlparser.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import kx.music.equalizer.player.pro.R;

public final class UpdateCheck {
    // The task holds its listener weakly; this keeps the one of the running check.
    private static UpdateAsyncTask.OnUpdateListener pending;

    public static void check(Activity activity) {
        pending = new UpdateAsyncTask.OnUpdateListener() {
            @Override
            public void onUpdated(UpdateResult result) {
                if (pending == this) {
                    pending = null;
                }
                if (result == null || result.versionCode == null) {
                    Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
                } else if (result.versionCode > installedVersion(activity)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                } else {
                    Toast.makeText(activity, R.string.update_up_to_date, Toast.LENGTH_SHORT).show();
                }
            }
        };
        new UpdateAsyncTask(activity, pending).execute(activity.getPackageName());
    }

    private static long installedVersion(Activity activity) {
        try {
            return PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
