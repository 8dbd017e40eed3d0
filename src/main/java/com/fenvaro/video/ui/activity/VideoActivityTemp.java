/*
 * Tabbed form of the local-video screen, with a swipeable pager holding the video list and the
 * folder list under one pull-to-refresh layout. setUpViewModel reads both sort orders from
 * preferences before any load. Later sort changes arrive as "video_sort_changed" bus events.
 * Loading calls viewModel.loadVideos whenever both storage permissions are held, with no
 * free-space check, and otherwise requests them with code 1. Denials and the return from the
 * settings page use an indefinite snackbar whose action asks again or opens the app's system
 * settings.
 */
package com.fenvaro.video.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.fenvaro.video.ui.widget.view.ScrollableViewPager;
import com.fenvaro.video.ui.widget.view.VerticalSwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import lib.video.core.ColorIds;
import lib.video.core.LayoutIds;
import lib.video.core.MenuIds;
import lib.video.core.StringIds;
import lib.video.core.VideoConfig;
import lib.video.core.ViewIds;
import lib.video.core.data.viewmodel.VideoViewModel;
import lib.video.core.ui.adapter.VideoPagerAdapter;
import lib.video.core.ui.fragment.FolderListFragment;
import ui.video.VideoListFragment;
import lib.video.core.utils.PreferenceUtils;

public class VideoActivityTemp extends BaseVideoActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared by every loading path; the load-completed observer stops its spinner.
     */
    private VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Kept so a later grant can dismiss the indefinite snackbar.
     */
    private Snackbar permissionSnackbar;
    private VideoViewModel viewModel;
    /**
     * Held so multi-select can lock paging.
     */
    private ScrollableViewPager viewPager;

    /**
     * Opens this app's details page in system settings; the result comes back with request code 2.
     */
    private void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 2);
    }

    private void retryLoad(View view) {
        onRefresh();
    }

    /**
     * Any non-null load-completed value, true or false, ends the spinner.
     */
    private void stopRefreshing(Boolean aBoolean) {
        if (aBoolean != null) refreshLayout.setRefreshing(false);
    }

    /**
     * Same as openAppSettings; used when the system will no longer show the permission prompt.
     */
    private void openAppSettingsFromSnackbar(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from request 65281 the videos reload directly, with no permission or space
        // check; other result codes do nothing.
        if (requestCode == 65281) {
            if (resultCode == RESULT_OK) {
                refreshLayout.setRefreshing(true);
                viewModel.loadVideos();
            }
        } else if (requestCode == 2) {
            // Back from settings: the permissions are checked again, since the user may have
            // granted them there.
            if (hasStoragePermissions()) {
                if (permissionSnackbar != null) permissionSnackbar.dismiss();
                refreshLayout.setRefreshing(true);
                onRefresh();
            } else {
                // Still denied, so the snackbar's action leads back to the settings page.
                permissionSnackbar = Snackbar.make(refreshLayout, StringIds.no_permission, Snackbar.LENGTH_INDEFINITE);
                permissionSnackbar.setAction(StringIds.ok, this::openAppSettings);
                permissionSnackbar.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_video_tmp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 1280 = LAYOUT_STABLE | LAYOUT_FULLSCREEN，1296 再加上浅色导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && VideoConfig.isLightNavigationBar()) {
                window.getDecorView().setSystemUiVisibility(1296);
            } else {
                window.getDecorView().setSystemUiVisibility(1280);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // VideoConfig's color is applied unless it returns -77, which leaves the navigation
            // bar as it is.
            if (VideoConfig.getNavigationBarColor() != -77) {
                window.setNavigationBarColor(VideoConfig.getNavigationBarColor());
            }
        }

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        TabLayout tabLayout = findViewById(ViewIds.tab_layout);
        FrameLayout adContainer = findViewById(ViewIds.fl_ad);
        refreshLayout = findViewById(ViewIds.refresh_layout);
        viewPager = findViewById(ViewIds.view_pager);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        refreshLayout.setColorSchemeResources(ColorIds.videoColorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Must run before checkStoragePermissionAndLoad, both to create viewModel and to set the
        // sort orders before the first load.
        setUpViewModel();
        VideoConfig.loadAd(adContainer);

        // The adapter's order is the page order: index 0 shows videos, index 1 shows folders.
        VideoPagerAdapter viewPagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(VideoListFragment.newInstance(), getString(StringIds.video));
        viewPagerAdapter.addFragment(new FolderListFragment(), getString(StringIds.folder));
        tabLayout.setupWithViewPager(viewPager);
        // Two tabs are added by hand, in the same order as the adapter's pages.
        TabLayout.Tab videoTableTab = tabLayout.newTab();
        videoTableTab.setText(StringIds.video);
        tabLayout.addTab(videoTableTab);
        TabLayout.Tab folderTableTab = tabLayout.newTab();
        folderTableTab.setText(StringIds.folder);
        tabLayout.addTab(folderTableTab);
        viewPager.setAdapter(viewPagerAdapter);

        // The spinner is turned on before the first load; the load-completed observer turns it
        // off.
        refreshLayout.setRefreshing(true);
        checkStoragePermissionAndLoad();
    }

    private void checkStoragePermissionAndLoad() {
        if (hasStoragePermissions()) {
            viewModel.loadVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    private void applySortOrder(String sort) {
        if (sort != null) viewModel.setVideoSort(sort);
    }

    private void setUpViewModel() {
        viewModel = new ViewModelProvider(this, new VideoViewModel.Factory(getApplication())).get(VideoViewModel.class);
        viewModel.getLoadCompleted().observe(this, this::stopRefreshing);
        // Missing preferences fall back to "date_modified desc" for both sort orders.
        String videoSortOrder = PreferenceUtils.getInstance(this).getString("video_sort",
                "date_modified desc");
        String folderSortOrder = PreferenceUtils.getInstance(this).getString("folder_sort",
                "date_modified desc");
        viewModel.setVideoSort(videoSortOrder);
        viewModel.setFolderSort(folderSortOrder, videoSortOrder);
        LiveDataBus.get().with("video_sort_changed", String.class).observeEvent(this, this::applySortOrder);
    }

    /**
     * Returns true only when both write and read are granted; used before each load and on return
     * from settings.
     */
    protected boolean hasStoragePermissions() {
        int hasWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return hasWrite == PackageManager.PERMISSION_GRANTED && hasRead == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRefresh() {
        checkStoragePermissionAndLoad();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Starts true only when results exist, so an empty array counts as denied; any denied
            // entry turns it false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                if (this.permissionSnackbar != null)
                    this.permissionSnackbar.dismiss();

                // Unlike the single-page screen, a grant loads at once without checking free
                // space.
                viewModel.loadVideos();
            } else {
                refreshLayout.setRefreshing(false);
                permissionSnackbar = Snackbar.make(refreshLayout, StringIds.no_permission, Snackbar.LENGTH_INDEFINITE);
                // If the system would still show a rationale for both permissions, OK asks again
                // through onRefresh; otherwise it opens the settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionSnackbar.setAction(StringIds.ok, this::retryLoad);
                } else {
                    permissionSnackbar.setAction(StringIds.ok, this::openAppSettingsFromSnackbar);
                }
                permissionSnackbar.show();
            }
        }
    }

    @Override
    public void onMultiSelectChanged(boolean isMultiSelect) {
        super.onMultiSelectChanged(isMultiSelect);
        // Multi-select stops pager swiping as well as pull-to-refresh, so no gesture can change
        // page or reload during a selection.
        viewPager.setCanScroll(!isMultiSelect);
        refreshLayout.setEnabled(!isMultiSelect);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
