package com.fenvaro.video.ui.activity;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.fenvaro.videolibrary.ui.search.SearchActivity;

import kx.music.equalizer.player.pro.R;
import lib.video.core.utils.PreferenceUtils;

/**
 * The video library's screens: the menu_video items (search, sort order, private videos) and
 * the calls of the pages about the video/folder mode and multi-select.
 */
public class BaseVideoActivity extends AppCompatActivity {
    public void onVideoModeChanged(boolean isVideo) {
    }

    public void onMultiSelectChanged(boolean isMultiSelect) {
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        String sort = null;
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.video_action_search) {
            SearchActivity.start(this);
        } else if (id == R.id.video_action_private) {
            startActivity(new Intent(this, PrivateVideosActivity.class));
        } else if (id == R.id.video_sort_title) {
            sort = "video_title asc";
        } else if (id == R.id.video_sort_date) {
            sort = "date_modified desc";
        } else if (id == R.id.video_sort_size) {
            sort = "video_size desc";
        } else {
            return super.onOptionsItemSelected(item);
        }
        if (sort != null) {
            PreferenceUtils.getInstance(this).putString("video_sort", sort);
            LiveDataBus.get().with("video_sort_changed", String.class).setValue(sort);
        }
        return true;
    }
}
