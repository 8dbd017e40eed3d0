/*
 * Hosts SettingsFragment in setting_container below a toolbar whose back button finishes the
 * activity. setupViews wires the toolbar and then replaces the container's contents with a new
 * SettingsFragment, so running it again still leaves a single settings fragment. onViewClick
 * ignores all clicks.
 */
package com.fenvaro.musicplayer8.activity;

import android.view.View;
import android.widget.FrameLayout;

import app.fragment.SettingsFragment;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;
import com.google.android.gms.ads.AdView;

import kx.music.equalizer.player.pro.R;

public class SettingActivity extends BaseActivity {
    private FrameLayout adContainer;
    private AdView adView;
    private SearchToolbar toolbar;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
               finish();
            }
        });
        // commitAllowingStateLoss avoids IllegalStateException when this runs after state was
        // saved. This is the framework FragmentManager, so SettingsFragment must be a framework
        // Fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.setting_container, new SettingsFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onViewClick(View v, int vId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container's views are removed before the AdView is destroyed. Both fields are then
        // set to null, so the activity keeps neither reference after destruction.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
