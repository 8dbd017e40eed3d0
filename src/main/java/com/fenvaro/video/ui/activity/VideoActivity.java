/*
 * Main local-video screen, showing either the video list or the folder list, picked by the
 * "is_video" preference, under a pull-to-refresh layout. Loads start in
 * checkStoragePermissionAndLoad, which requests both storage permissions when missing. Every call
 * to viewModel.loadVideos first needs StorageUtils to report enough free internal space. The
 * spinner is turned on before a load and turned off by the view model's load-completed signal, by
 * a low-space toast, or by a permission denial. Denials show an indefinite snackbar whose action
 * either asks again or opens the app's system settings, and coming back from settings (request 2)
 * checks again.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.fenvaro.video.ui.widget.view.VerticalSwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;

import lib.video.core.ColorIds;
import lib.video.core.LayoutIds;
import lib.video.core.MenuIds;
import lib.video.core.StringIds;
import lib.video.core.VideoConfig;
import lib.video.core.ViewIds;
import lib.video.core.data.viewmodel.VideoViewModel;
import lib.video.core.ui.fragment.FolderListFragment;
import ui.video.VideoListFragment;
import lib.video.core.utils.PermissionUtils;
import lib.video.core.utils.PreferenceUtils;
import lib.video.core.utils.StorageUtils;
import lib.video.core.utils.ThemeUtils;

public class VideoActivity extends BaseVideoActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared by every loading path; its spinner tells the user a load is running.
     */
    private VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Kept so that a later grant can dismiss the indefinite snackbar; each new denial replaces it.
     */
    private Snackbar permissionSnackbar;
    /**
     * Set in observeViewModel, which onCreate runs before the first load, so every callback can
     * use it.
     */
    private VideoViewModel viewModel;
    /**
     * Held as a field so onDestroy can clear the ad views.
     */
    private FrameLayout adContainer;

    /**
     * Opens this app's details page in system settings; its result returns to onActivityResult
     * with request code 2.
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
     * Any non-null load-completed value, true or false, stops the spinner.
     */
    private void stopRefreshing(Boolean aBoolean) {
        if (aBoolean != null) refreshLayout.setRefreshing(false);
    }

    /**
     * Does the same as openAppSettings; used as the snackbar action when the system will no longer
     * show the permission prompt.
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
        // On RESULT_OK from request 65281 the videos reload under the same space check as a normal
        // load; other result codes do nothing.
        if (requestCode == 65281) {
            if (resultCode == RESULT_OK) {
                refreshLayout.setRefreshing(true);
                // Needs getAvailableInternalSize to return at least 5 * 1024 * 1024 = 5,242,880;
                // below that the spinner stops and a toast is shown instead of loading.
                if (StorageUtils.getAvailableInternalSize() >= 5 * 1024 * 1024) {
                    viewModel.loadVideos();
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(this, "Internal storage is full", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 2) {
            // Returning from the settings page: the permissions are checked again, since the user
            // may have granted them there.
            if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (permissionSnackbar != null) permissionSnackbar.dismiss();
                refreshLayout.setRefreshing(true);
                // Both sort orders are re-applied from preferences, defaulting to "date_modified
                // desc", before the refresh reloads.
                String videoSortOrder = PreferenceUtils.getInstance(this).getString("video_sort",
                        "date_modified desc");
                String folderSortOrder = PreferenceUtils.getInstance(this).getString("folder_sort",
                        "date_modified desc");
                viewModel.setVideoSort(videoSortOrder);
                viewModel.setFolderSort(folderSortOrder, videoSortOrder);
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
        setContentView(LayoutIds.activity_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 1280 = LAYOUT_STABLE | LAYOUT_FULLSCREEN，1296 再加上浅色导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && VideoConfig.isLightNavigationBar() && !ThemeUtils.isDarkTheme(this)) {
                window.getDecorView().setSystemUiVisibility(1296);
            } else {
                window.getDecorView().setSystemUiVisibility(1280);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A dark theme always gets the primary color; otherwise VideoConfig's color is used
            // unless it returns -77.
            if (ThemeUtils.isDarkTheme(this)) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorIds.videoColorPrimary));
            } else if (VideoConfig.getNavigationBarColor() != -77) {
                window.setNavigationBarColor(VideoConfig.getNavigationBarColor());
            }
        }

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        adContainer = findViewById(ViewIds.fl_ad);
        refreshLayout = findViewById(ViewIds.refresh_layout);
        // Defaults to true, the video page; false shows the folder page, and the title follows the
        // same choice.
        boolean showVideoPage = PreferenceUtils.getInstance(this).getBoolean("is_video", true);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(showVideoPage ? StringIds.local_video : StringIds.folder));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        refreshLayout.setColorSchemeResources(ColorIds.videoColorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Must run before checkStoragePermissionAndLoad at the end of onCreate, which relies on
        // viewModel.
        observeViewModel();

        VideoConfig.loadAd(adContainer);

        Fragment fragment;
        String pageTitle;
        if (showVideoPage) {
            fragment = VideoListFragment.newInstance();
            pageTitle = getString(StringIds.video);
        } else {
            fragment = new FolderListFragment();
            pageTitle = getString(StringIds.folder);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's tag is its page title, so it differs between the video page and the
        // folder page.
        transaction.replace(ViewIds.fl_container, fragment, pageTitle);
        transaction.commit();

        // Turned on before the first load; the load-completed observer or a failure path turns it
        // off.
        refreshLayout.setRefreshing(true);
        checkStoragePermissionAndLoad();
    }

    private void applySortOrder(String sort) {
        if (sort != null) viewModel.setVideoSort(sort);
    }

    private void checkStoragePermissionAndLoad() {
        // Both read and write must be held; otherwise both are requested with code 1, answered in
        // onRequestPermissionsResult.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (StorageUtils.getAvailableInternalSize() >= 5 * 1024 * 1024) {
                viewModel.loadVideos();
            } else {
                refreshLayout.setRefreshing(false);
                Toast.makeText(this, "Internal storage is full", Toast.LENGTH_SHORT).show();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    private void observeViewModel() {
        VideoViewModel.Factory factory = new VideoViewModel.Factory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(VideoViewModel.class);
        viewModel.getLoadCompleted().observe(this, this::stopRefreshing);
        // "video_sort_changed" events carry the new video sort; a null payload is ignored by
        // applySortOrder.
        LiveDataBus.get().with("video_sort_changed", String.class).observeEvent(this, this::applySortOrder);
    }

    @Override
    public void onVideoModeChanged(boolean isVideo) {
        super.onVideoModeChanged(isVideo);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(getString(isVideo ? StringIds.local_video : StringIds.folder));
    }

    @Override
    public void onRefresh() {
        checkStoragePermissionAndLoad();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Starts true only when results exist, so an empty array counts as denied; a single
            // denied entry also turns it false, e.g. {GRANTED, DENIED} gives false.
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

                if (StorageUtils.getAvailableInternalSize() >= 5 * 1024 * 1024) {
                    viewModel.loadVideos();
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(this, "Internal storage is full", Toast.LENGTH_SHORT).show();
                }
            } else {
                refreshLayout.setRefreshing(false);
                permissionSnackbar = Snackbar.make(refreshLayout, StringIds.no_permission, Snackbar.LENGTH_INDEFINITE);
                // If the system would still show a rationale for both permissions, OK asks again
                // through onRefresh; otherwise it opens the settings page, where the user must
                // grant them by hand.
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
        // Pull-to-refresh is off during multi-select, so a swipe cannot reload the list under a
        // selection.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ad views loaded in onCreate once the activity is destroyed.
        if (adContainer != null) adContainer.removeAllViews();
    }
}
