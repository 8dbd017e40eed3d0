package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.Context;

import com.google.ads.consent.DebugGeography;

/**
 * Base of the app's Application: keeps the application context for static access and asks the
 * subclass for its ad settings.
 */
public abstract class AbstractApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public abstract int getExtraFlags();

    public abstract String getExtraInfo();

    public abstract boolean isDebugMode();

    public abstract String[] getTestDeviceIds();

    public abstract DebugGeography getDebugGeography();
}
