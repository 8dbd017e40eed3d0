package com.fenvaro.musicplayer8.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvaro.musicplayer8.fragment.SettingFragment;
import com.fenvaro.musicplayer8.view.SearchToolbar;
import com.google.android.gms.ads.h_2;

import kx.music.equalizer.player.pro.R;

public class SettingActivity extends BaseActivity {
    private FrameLayout adContainer;
    private h_2 adView;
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
        // saved. This is the framework FragmentManager, so SettingFragment must be a framework
        // Fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.setting_container, new SettingFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onViewClick(View v, int vId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adView != null) {
            adView.a();
            adView = null;
        }
    }
}
