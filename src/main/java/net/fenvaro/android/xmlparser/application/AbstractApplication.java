package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.consent.DebugGeography;

import net.fenvaro.android.xmlparser.AdStateUtils;
import net.fenvaro.android.xmlparser.activity.AdPresentationActivity;

/**
 * Base of the app's Application: keeps the application context for static access, asks the
 * subclass for its ad settings and offers the app-open ad each time the app comes to the front.
 */
public abstract class AbstractApplication extends Application {
    private static Context context;
    private static final AppOpenAdManager appOpenAdManager = new AppOpenAdManager();
    public static boolean isAppOpenAdShowing;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AdPresentationLifecycleObserver(this));
    }

    /**
     * The app's configured value for the key, or "" when none is configured.
     */
    public static String get(int key) {
        return "";
    }

    public static AppOpenAdManager getAppOpenAdManager() {
        return appOpenAdManager;
    }

    /**
     * Opens the app-open ad screen when an ad is loaded and ads are on.
     */
    public void showAppOpenAdIfAvailable() {
        if (isAppOpenAdShowing || !appOpenAdManager.isAdAvailable() || AdStateUtils.isAdFree(this)
                || AdStateUtils.isAdDisabled(this)) {
            return;
        }
        isAppOpenAdShowing = true;
        startActivity(new Intent(this, AdPresentationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public abstract int getExtraFlags();

    public abstract String getExtraInfo();

    public abstract boolean isDebugMode();

    public abstract String[] getTestDeviceIds();

    public abstract DebugGeography getDebugGeography();
}
