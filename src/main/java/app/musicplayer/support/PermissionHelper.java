/*
 * Checks and requests runtime permissions for one activity and reports the outcome through
 * PermissionCallback. Factory methods pick the permission set by API level and give each set a
 * request code and a message. checkAndRequest reports at once if everything is granted and
 * otherwise asks the system; the activity must forward its onRequestPermissionsResult here so the
 * request code can be matched. When the system no longer prompts, a non-cancelable dialog offers
 * the app settings page.
 */
package app.musicplayer.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import resources.Strings;

public class PermissionHelper {

    /**
     * onResult receives false when the permissions were already held and true when a request just
     * granted them; onDenied covers a refusal and the dialog's cancel button.
     */
    public interface PermissionCallback {
        void onResult(boolean fromRequest);
        void onDenied();
    }

    private Activity activity;
    private String[] permissions;
    private int requestCode;
    private String message;
    /**
     * Set by checkAndRequest and null before that; every use checks for null.
     */
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        // Uses the generic message text for the settings dialog.
        this(activity, permissions, requestCode, activity.getString(Strings.permission_default_message));
    }

    public PermissionHelper(Activity activity, String[] permissions, int requestCode, String message) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.message = message;
    }

    public static PermissionHelper videoPermission(Activity activity) {
        String[] permissions;

        // API 33 and above use the media-specific permission, API 30 to 32 read access to external
        // storage, and older versions write access. The request codes 104, 103 and 102 keep the
        // results of the three factories apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        return new PermissionHelper(activity, permissions, 104);
    }

    public static PermissionHelper audioPermission(Activity activity) {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        return new PermissionHelper(activity, permissions, 103, activity.getString(Strings.permission_storage_message));
    }

    public static PermissionHelper recordAudioPermission(Activity activity) {
        return new PermissionHelper(
                activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                102,
                activity.getString(Strings.permission_record_message)
        );
    }

    public static boolean hasStoragePermission(Context context) {
        String[] permissions;

        // Uses the same API-level selection as audioPermission, so this check matches what that
        // helper requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        return hasPermissions(context, permissions);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // isPermissionRequired always returns true, so every permission is checked; one missing
        // grant returns false, and an empty array returns true.
        if (isPermissionRequired()) {
            for (String p : permissions) {
                int res = ContextCompat.checkSelfPermission(context, p);
                if (res != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        return hasPermissions(context, permissions);
    }

    /**
     * Stores, after a refusal, whether the system would still show its prompt
     * (shouldShowRequestPermissionRationale); canRequest reads it back, true before any refusal.
     */
    public static void saveRationale(Activity activity, boolean showRationale) {
        // Kept in its own preferences file, separate from the player settings.
        activity.getSharedPreferences("permission_rationale", Context.MODE_PRIVATE).edit()
                .putBoolean("show_rationale", showRationale).apply();
    }

    public static boolean canRequest(Activity activity) {
        return activity.getSharedPreferences("permission_rationale", Context.MODE_PRIVATE)
                .getBoolean("show_rationale", true);
    }

    private static boolean isPermissionRequired() {
        return true;
    }

    public void checkAndRequest(PermissionCallback cb, boolean showRationale) {
        // Stores cb before any outcome, so that onRequestPermissionsResult and the dialog can
        // reach it; if everything is already held, onResult(false) fires without a system prompt.
        this.callback = cb;
        if (hasAllPermissions()) {
            if (callback != null)
                callback.onResult(false);
            return;
        }

        requestPermissions();
    }

    public boolean hasAllPermissions() {
        if (isPermissionRequired()) {
            for (String p : permissions) {
                int res = ContextCompat.checkSelfPermission(activity, p);
                if (res != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    // Stops at the first denied permission: asks to open the settings when the system won't ask again.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so several helpers can share one activity
        // callback.
        if (requestCode == this.requestCode) {
            boolean granted = false;

            // Example: with two permissions, where the first is granted and the second denied
            // while the system would still prompt, granted turns true and then false, and onDenied
            // runs. If the second was denied with no rationale left, the dialog opens and no
            // callback fires yet. An empty result array leaves granted false and reports onDenied.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else if (!shouldShowRationale()) {
                    showRationaleDialog();
                    return;
                } else {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                if (callback != null)
                    callback.onResult(true);
            } else {
                if (callback != null)
                    callback.onDenied();
            }
        }
    }

    public void requestPermissions() {
        if (isPermissionRequired()) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public boolean shouldShowRationale() {
        // Returns true as soon as any permission reports true; after a denial,
        // onRequestPermissionsResult reads false as the system no longer prompting.
        for (String p : permissions) {
            boolean res = ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            if (res) {
                return true;
            }
        }

        return false;
    }

    private void showRationaleDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must pick a button. Going to settings fires no callback,
        // while cancel reports onDenied.
        dialog.setCancelable(false);
        dialog.setTitle(Strings.permission_dialog_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(Strings.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(Strings.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onDenied();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openAppSettings() {
        // Preloads ads before the user leaves for the settings screen; the intent opens this
        // package's details page in a new task.
        BannerAds.preloadAds(activity);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
