/*
 * Supplies the permission screen's layout, allow-button id and next activity to the shared base
 * permission activity, and prepares the window before the base class's own creation logic runs.
 */
package com.fenvaro.musicplayer8.ui.activity;

import android.os.Bundle;

import kx.music.equalizer.player.MainActivity;
import lib.common.permission.BasePermissionActivity;
import lib.app.ui.util.ActivityUtils;

import kx.music.equalizer.player.pro.R;

public class PermissionActivity extends BasePermissionActivity {
    @Override
    protected int getAllowButtonId() {
        return R.id.btn_allow_permission;
    }

    @Override
    protected Class<?> getNextActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the window is prepared before the base class creates
        // the screen.
        ActivityUtils.prepareWindow(this, true);
        super.onCreate(savedInstanceState);
    }
}
