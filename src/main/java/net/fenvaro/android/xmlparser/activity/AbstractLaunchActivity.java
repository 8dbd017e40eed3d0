/*
 * A launch screen that shows the splash layout unless the subclass turns it off, runs initData,
 * then requests only the permissions not yet granted. Once all are granted, either at once or in
 * the result callback, it starts the subclass's main screen and finishes itself. A refusal shows a
 * toast and finishes.
 */
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.pro.R;

/**
 * Launch screen: asks for the permissions the subclass names, then opens the main screen and
 * finishes. When a permission is refused it says so and finishes without opening it.
 */
public abstract class AbstractLaunchActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 1;

    protected abstract Class<?> getMainActivityClass();

    protected boolean shouldShowSplash() {
        return true;
    }

    /**
     * The default asks for nothing, so onCreate goes straight to the main screen.
     */
    protected String[] getRequiredPermissions() {
        return new String[0];
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldShowSplash()) {
            setContentView(R.layout.activity_splash);
        }
        // Runs before the permission check, so it cannot rely on any requested permission being
        // granted.
        initData();
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            openMain();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores the results of other requests a subclass may make.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty result means the request was cancelled, which counts as a refusal.
        boolean granted = grantResults.length > 0;
        // Every entry must be granted: with results [0, -1] (granted, denied), granted goes true,
        // true, then false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            openMain();
        } else {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, getMainActivityClass()));
        // Finishing removes the launch screen, so Back from the main screen does not return to it.
        finish();
    }
}
