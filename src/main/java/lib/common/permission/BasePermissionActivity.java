/*
 * Shows the layout, then waits for the allow button. If the songs can already be read it moves on
 * at once; otherwise it asks, and the result callback moves on if the permission is now held.
 */
package lib.common.permission;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.musicplayer.support.PermissionHelper;

/**
 * The screen that asks for the storage permission: its allow button asks, and once the songs can
 * be read the next screen opens and this one closes.
 */
public abstract class BasePermissionActivity extends AppCompatActivity {

    protected abstract int getAllowButtonId();

    protected abstract int getLayoutId();

    protected Class<?> getMainActivityClass() {
        return null;
    }

    protected Class<?> getNextActivityClass() {
        // By default the next screen is the main screen, so subclasses override one of the two.
        return getMainActivityClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(getAllowButtonId()).setOnClickListener(v -> {
            // When the permission is already held, no dialog is shown.
            if (PermissionHelper.hasStoragePermission(this)) {
                openNext();
            } else {
                PermissionHelper.audioPermission(this).requestPermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission state itself, not grantResults, so any request code or result
        // order counts.
        if (PermissionHelper.hasStoragePermission(this)) {
            openNext();
        }
    }

    private void openNext() {
        startActivity(new Intent(this, getNextActivityClass()));
        // Closing this screen keeps Back from returning to it after the permission is held.
        finish();
    }
}
