package com.fenvaro.musicbase.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.musicplayer.support.PlayerSettings;
import com.fenvaro.musicplayer8.service.MusicService;

/**
 * Asks for the overlay permission that the floating window (permissionType 100) or the lyric
 * window (101) needs; once it is granted the window's setting is switched on again, and a refusal
 * of the floating window is reported to the service.
 */
public class SuspensionPermissionActivity extends Activity {
    public static final int TYPE_FLOATING = 100;
    public static final int TYPE_LYRIC = 101;
    private static final int REQUEST_OVERLAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Settings.canDrawOverlays(this)) {
            int type = getIntent().getIntExtra("permissionType", TYPE_FLOATING);
            MusicService service = MusicService.getInstance();
            if (type == TYPE_LYRIC) {
                PlayerSettings.getInstance().setShowLyric(this, true);
                if (service != null) {
                    service.showLyricsIfEnabled();
                }
            } else {
                PlayerSettings.getInstance().setOpenFloating(this, true);
                if (service != null) {
                    service.checkOverlayPermission();
                }
            }
        } else if (getIntent().getIntExtra("permissionType", TYPE_FLOATING) == TYPE_FLOATING
                && MusicService.getInstance() != null) {
            // Refused: the service switches the floating window off and says so.
            MusicService.getInstance().onOverlayPermissionDenied();
        }
        finish();
    }
}
