/*
 * Shows one video list under a toolbar, choosing the list from the launching intent's extras.
 * onCreate first styles the system bars from the theme and VideoConfig, then loads an ad into the
 * ad container. It titles the action bar with the folder name, or with the search label when no
 * name is given. The "folder_name" and "query" extras then pick the fragment: a name with no query
 * lists "folder_path" in mode 1, a query with no name searches it in mode 2, and any other mix
 * shows the default list.
 */
package com.fenvaro.video.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import lib.video.core.ColorIds;
import lib.video.core.LayoutIds;
import lib.video.core.MenuIds;
import lib.video.core.StringIds;
import lib.video.core.VideoConfig;
import lib.video.core.ViewIds;
import ui.video.VideoListFragment;
import lib.video.core.utils.ThemeUtils;

public class FolderDetailsActivity extends BaseVideoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_folder_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 1280 = LAYOUT_STABLE | LAYOUT_FULLSCREEN，1296 再加上浅色导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && VideoConfig.isLightNavigationBar() && !ThemeUtils.isDarkTheme(this)) {
                window.getDecorView().setSystemUiVisibility(1296);
            } else {
                window.getDecorView().setSystemUiVisibility(1280);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A dark theme always gets the primary color; otherwise VideoConfig's color is applied
            // unless it returns -77, which leaves the bar as it is.
            if (ThemeUtils.isDarkTheme(this)) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorIds.videoColorPrimary));
            } else if (VideoConfig.getNavigationBarColor() !=-77) {
                window.setNavigationBarColor(VideoConfig.getNavigationBarColor());
            }
        }
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        FrameLayout adContainer = findViewById(ViewIds.fl_ad);

        VideoConfig.loadAd(adContainer);

        // 获取文件夹的 Id
        long folderId = getIntent().getLongExtra("folder_id", 0);
        String folderName = getIntent().getStringExtra("folder_name");
        String query = getIntent().getStringExtra("query");
        VideoListFragment folderDetailsFragment;

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // An empty or missing folder name is taken to mean a search, so the search label is
            // shown as the title.
            getSupportActionBar().setTitle(TextUtils.isEmpty(folderName) ? getString(StringIds.action_search) : folderName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Example: "Camera" with no query takes this branch, while both set or both empty reach
        // the default newInstance().
        if (!TextUtils.isEmpty(folderName) && TextUtils.isEmpty(query)) {
            folderDetailsFragment = VideoListFragment.newInstance(getIntent().getStringExtra("folder_path"), 1);
        } else if (TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(query)) {
            folderDetailsFragment = VideoListFragment.newInstance(query, 2);
        } else {
            folderDetailsFragment = VideoListFragment.newInstance();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fl_container, folderDetailsFragment, VideoListFragment.TAG);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_video, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
