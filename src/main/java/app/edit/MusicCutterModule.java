/*
 * Connects the cutter module's ModuleBridge callbacks to this player. It navigates back to
 * MainActivity, shows a bottom banner and supplies the save folder. Most other callbacks only
 * null-check their arguments, and the ad and banner switches return fixed values.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import kx.music.equalizer.player.MainActivity;

import app.musicplayer.support.BannerAds;
import app.resources2.IntentActions;

import kotlin.jvm.internal.Intrinsics;

import cutter.ModuleBridge;

public final class MusicCutterModule implements ModuleBridge {

    @Override
    public void openMain(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // CLEAR_TOP closes any activities above an existing MainActivity instead of stacking a
        // second copy on top.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    @Override
    public void showAd(Object object, Activity activity, ViewGroup parentView) {
        // All three arguments must be non-null, although the first one is not otherwise used.
        Intrinsics.checkNotNullParameter(object, "any");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(parentView, "viewGroup");
        // 显示底部横幅广告
        BannerAds.createBanner(activity, parentView);
    }

    @Override
    public void hideAd(Object object, Activity activity, ViewGroup activityRoot) {
        Intrinsics.checkNotNullParameter(object, "any");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(activityRoot, "viewGroup");
    }

    @Override
    public void onActivityResume(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }


    @Override
    public void openMainAndFinish(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
        // Same navigation as openMain, plus a broadcast of IntentActions.ACTION to any registered
        // receivers before this activity closes itself.
        String str = IntentActions.ACTION;
        activity.sendBroadcast(new Intent(str));
        activity.finish();
    }

    @Override
    public void onFileRenamed(Context context, long mediaStoreId, String newName, String newPath) {
        // Only the name and path are checked; context may be null, and nothing is updated here.
        Intrinsics.checkNotNullParameter(newName, "newName");
        Intrinsics.checkNotNullParameter(newPath, "newPath");
    }

    @Override
    public void onFileSaved(Context context, long mediaStoreId, String path) {
    }

    @Override
    public boolean isBannerEnabled() {
        return true;
    }

    @Override
    public void attachBannerArea(Activity activity, ViewGroup container) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(container, "viewGroup");
    }


    @Override
    public void onBannerRemoved(ViewGroup container) {
        Intrinsics.checkNotNullParameter(container, "viewGroup");
    }

    @Override
    public boolean isEnabledByDefault() {
        // Delegates to the interface's default implementation instead of choosing a value here.
        return ModuleBridge.DefaultImpls.isEnabledByDefault(this);
    }

    @Override
    public String getSavePath() {
        // Appends a fixed folder to the external storage root, so a root of /sdcard gives
        // /sdcard/Music/Music Cutter/; the trailing slash lets callers append a file name
        // directly.
        return Environment.getExternalStorageDirectory().getPath() + "/Music/Music Cutter/";
    }


}
