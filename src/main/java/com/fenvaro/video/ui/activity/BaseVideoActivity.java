package com.fenvaro.video.ui.activity;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.videolibrary.ui.OnUpdateUIListener;

/**
 * The video library's screens: the calls of the pages about the video/folder mode, the title and
 * multi-select (which, as the list's scrolling, turns pull-to-refresh off). The video list acts on
 * the menu_video items.
 */
public class BaseVideoActivity extends AppCompatActivity implements OnUpdateUIListener {
    public void onVideoModeChanged(boolean isVideo) {
    }

    public void onMultiSelectChanged(boolean isMultiSelect) {
    }

    @Override
    public void onUpdateScrollState(boolean enabled) {
        onMultiSelectChanged(!enabled);
    }

    @Override
    public void onUpdateTitle(@NonNull String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
