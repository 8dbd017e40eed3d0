/*
 * Configures BaseStartActivity with ads switched off, storage read as the only requested
 * permission, and a next screen chosen by PermissionUtils between MainActivity and
 * PermissionActivity.
 */
package com.fenvaro.musicplayer8.activity;

import android.Manifest;

import kx.music.equalizer.player.MainActivity;
import lib.common.permission.PermissionUtils;

import net.fenvaro.android.xmlparser.activity.BaseStartActivity;

public class StartPageActivity extends BaseStartActivity {

    /**
     * getPermissions returns this same array rather than a copy.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected Class getNextActivityClass() {
        return PermissionUtils.getLaunchActivity(StartPageActivity.this, MainActivity.class, PermissionActivity.class);
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected String[] getPermissions() {
        return this.permissions;
    }
}
