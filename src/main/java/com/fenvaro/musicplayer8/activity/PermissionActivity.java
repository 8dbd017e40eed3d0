/*
 * Supplies BasePermissionActivity with its layout, its allow-button id and MainActivity as the
 * activity to continue to. onCreate prepares the window through ActivityUtils before the base
 * onCreate runs, so the window is configured before any of the base class's setup.
 */
package com.fenvaro.musicplayer8.activity;

import android.os.Bundle;

import kx.music.equalizer.player.MainActivity;
import lib.app.ui.util.ActivityUtils;
import lib.common.permission.BasePermissionActivity;

import kx.music.equalizer.player.pro.R;

public class PermissionActivity extends BasePermissionActivity {

    @Override
    protected Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.prepareWindow(PermissionActivity.this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getAllowButtonId() {
        return R.id.btn_allow_permission;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission;
    }
}
