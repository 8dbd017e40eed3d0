/*
 * Lists the app's home-screen widgets and, on a tap, requests pinning of the matching widget
 * through WidgetUtils.requestPinWidget. Each request passes the widget's provider class and a
 * RemoteViews built by that widget's singleton. setupViews must find the toolbar and the list
 * before setupListeners attaches the back-button and item-click handlers to them. onDestroy clears
 * the ad container and the ad view when they are set.
 */
package com.fenvaro.musicplayer8.activity;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.adapter.WidgetAdapter;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;
import com.fenvaro.musicplayer8.widget.Widget2x2;
import com.fenvaro.musicplayer8.widget.Widget3x3;
import com.fenvaro.musicplayer8.widget.Widget4x1;
import com.fenvaro.musicplayer8.widget.Widget4x3List;
import com.google.android.gms.ads.AdView;

import lib.common.music.util.WidgetUtils;

import kx.music.equalizer.player.pro.R;

public class WidgetActivity extends BaseActivity {

    private RecyclerView widgetList;
    private WidgetAdapter adapter;
    private AdView adView;
    private FrameLayout adContainer;
    private SearchToolbar toolbar;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        widgetList = findViewById(R.id.rv_widget);
        // The adapter takes no arguments, so the order of the items it shows must match the
        // position mapping in setupListeners.
        adapter = new WidgetAdapter();
        widgetList.setAdapter(adapter);
        setupListeners();
    }

    private void setupListeners() {
        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        adapter.setOnItemClickListener(new WidgetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions map 0 to Widget3x3, 1 to Widget4x3List, 2 to Widget2x2 and 3 to
                // Widget4x1; any other position does nothing. The RemoteViews is rebuilt from the
                // widget singleton on every tap.
                if (position == 0) {
                    WidgetUtils.requestPinWidget(WidgetActivity.this, Widget3x3.class,
                            Widget3x3.getInstance().createRemoteViews(WidgetActivity.this));

                } else if(position == 1){
                    WidgetUtils.requestPinWidget(WidgetActivity.this, Widget4x3List.class,
                            Widget4x3List.getInstance().createRemoteViews(WidgetActivity.this));

                }else if(position ==2 ){
                    WidgetUtils.requestPinWidget(WidgetActivity.this, Widget2x2.class,
                            Widget2x2.getInstance().createRemoteViews(WidgetActivity.this));
                }else if(position ==3 ){
                    WidgetUtils.requestPinWidget(WidgetActivity.this, Widget4x1.class,
                            Widget4x1.getInstance().createRemoteViews(WidgetActivity.this));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container is emptied before the AdView is destroyed, and both fields are set to null
        // so no reference outlives the activity.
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
