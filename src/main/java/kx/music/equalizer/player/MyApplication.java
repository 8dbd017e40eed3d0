/*
 * Sets up process-wide services at startup and holds state that screens reach through the static
 * instance. attachBaseContext installs MultiDex and stops the finalizer watchdog. onCreate then
 * stores the instance, starts the image loader, restores saved flags from SharedPrefs, and
 * initialises libraries, theme, media session and module hooks. It also registers lifecycle and
 * memory callbacks. The activity callbacks count started activities and broadcast when the app
 * moves to the front or the back. Each setter writes its flag both to the field and to SharedPrefs
 * so the next launch restores it, and switchPlayMode steps a MusicService through a fixed cycle of
 * repeat and shuffle modes.
 */
package kx.music.equalizer.player;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;
import engine.MediaSessionManager;
import com.google.ads.consent.DebugGeography;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.fenvaro.musicplayer8.service.MusicService;

import app.base.core.util.context.AppContext;
import app.edit.MusicCutterModule;
import bridge.ModuleBridgeHolder;
import app.common.service.registry.ComponentRegistry;
import app.common.theme.ThemeConfig;
import app.lib.setup.LibraryInitializer;
import app.hooks.MusicHooks;
import app.music.MusicAppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import kx.music.equalizer.player.config.AppComponent;
import kx.music.equalizer.player.config.ThemeSettings;
import kx.music.equalizer.player.db.PlaylistDao;
import app.musicplayer.support.SharedPrefs;
import kx.music.equalizer.player.util.ActivityResultUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/**
 * Holds list and player state shared across screens, plus flags mirrored in SharedPrefs. The static
 * instance is assigned at the start of onCreate.
 */
public class MyApplication extends AbstractApplication {
    /**
     * Assigned in onCreate right after super.onCreate; getInstance and getContext return null
     * before that.
     */
    private static MyApplication instance;
    public ArrayList<Music> musicList;
    public ArrayList<Music> musicListCopy;
    public long lastPlayTime;
    public int lastRepeatMode = -1;
    public PlaylistDao playerHelper;
    /**
     * Restored from the "track_filter" preference, 30 when no value is saved.
     */
    public int trackFilter;
    public boolean isClickHotApp;
    public boolean isClickMarquee;
    public boolean isRemoveAds;
    public boolean isAppInForeground;
    public boolean isFirstRequestPermission;
    public boolean isRequestRadio;
    public int trackCount;
    /**
     * Number of started activities other than ServiceHelperActivity; when it drops back to 0 no
     * counted activity is visible and the background broadcast is sent.
     */
    public int activityStartedCount = 0;
    public int libraryTabIndex;

    /**
     * Finds the hidden FinalizerWatchdogDaemon class by reflection and invokes its stop method on
     * the static INSTANCE, which stops the daemon that ends the process when a finalizer runs too
     * long. Any failure, such as the class or field not existing on a given Android release, is
     * printed and ignored, so startup carries on.
     */
    public static void disableFinalizerWatchdog() {
        try {
            Class<?> watchdogClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // stop is declared on the daemon's superclass, not on the watchdog class itself, hence
            // getSuperclass.
            Method method = watchdogClass.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = watchdogClass.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            // INSTANCE is static, so field.get takes null as its target.
            method.invoke(field.get(null));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    private void initSettings() {
        AppContext.init(this);
        ((Boolean) SharedPrefs.get(this, "is_remove_ads", false)).booleanValue();
        // The click and radio flags default to false when nothing has been saved.
        isClickHotApp = (Boolean) SharedPrefs.get(this, "isClick_hot_app", false);
        isClickMarquee = (Boolean) SharedPrefs.get(this, "isClick_marquee", false);
        isRequestRadio = (Boolean) SharedPrefs.get(this, "is_request_radio", false);
        // Defaults to true, so a fresh install counts as the first permission request until
        // setFirstRequestPermission stores another value.
        isFirstRequestPermission = (Boolean) SharedPrefs.get(this, "is_first_request_permission", true);
        trackFilter = (int) SharedPrefs.get(this, "track_filter", 30);
        libraryTabIndex = (int) SharedPrefs.get(this, "library_tab_index", 0);
        // From Android 10 only, the saved comma-joined list is restored: a missing or empty value
        // gives null, while "a,b" gives the array {"a", "b"}.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String strModify = (String) SharedPrefs.get(this, "modifyAllMusic", "");
            ActivityResultUtils.setModifyAllMusic(TextUtils.isEmpty(strModify) ? null : strModify.split(","));
        }
    }

    private void initLibraries() {
        LibraryInitializer.init(this);
    }

    private void initImageLoader() {
        // Default configuration; the L calls after init switch off the loader's logging.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        L.writeDebugLogs(false);
        L.disableLogging();
        L.writeLogs(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // MultiDex.install must run before any class from a secondary dex is loaded, so it
            // runs here, ahead of onCreate. disableFinalizerWatchdog catches its own errors, so
            // this catch only sees failures from MultiDex.install.
            MultiDex.install(this);
            disableFinalizerWatchdog();
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }

    }

    /**
     * Each setter updates the field and persists the same value under the key initSettings reads,
     * keeping memory and SharedPrefs in step.
     */
    public void setClickHotApp(boolean clickHotApp) {
        isClickHotApp = clickHotApp;
        SharedPrefs.put(this, "isClick_hot_app", clickHotApp);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so code called from the init steps below can already reach
        // the application through getInstance or getContext.
        instance = this;
        initImageLoader();
        initSettings();
        initLibraries();

        registerLifecycleCallbacks();
        ThemeConfig.init(getApplicationContext(),
                ThemeSettings.class.getName(), true);

        ThemeConfig.setPrimaryColor(ContextCompat.getColor(this, R.color.colorPrimary));
        MediaSessionManager.Companion.getInstance().init(this);
        ComponentRegistry.register(AppComponent.class.getName());
        // Hands the bridge a constructor reference, so a MusicCutterModule is created only when
        // the holder invokes it.
        ModuleBridgeHolder.instance.set(MusicCutterModule::new);
        // Hooks of the online song screen: the tint and the action of its "create similar" button.
        MusicHooks.setValueProvider(context -> ContextCompat.getColor(context, R.color.colorAccent));
        MusicHooks.setMusicCallback(MusicAppUtils.INSTANCE::createSimilar);
    }

    public void setLibraryTabIndex(int tabIndex) {
        libraryTabIndex = tabIndex;
        SharedPrefs.put(this, "library_tab_index", tabIndex);
    }

    public void setClickMarquee(boolean clickMarquee) {
        isClickMarquee = clickMarquee;
        SharedPrefs.put(this, "isClick_marquee", clickMarquee);
    }

    public void setFirstRequestPermission(boolean firstRequestPermission) {
        isFirstRequestPermission = firstRequestPermission;
        SharedPrefs.put(this, "is_first_request_permission", firstRequestPermission);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // ServiceHelperActivity is left out of the count, so starting only that activity
                // never marks the app as in front.
                if (!(activity instanceof ServiceHelperActivity)) {
                    activityStartedCount++;
                }

                // A count of 1 means the first counted activity has just started, so receivers of
                // "app_back_or_front_running" get isFrontBack true.
                if (activityStartedCount == 1) {
                    Logger.d(getClass().getSimpleName(), "##app is running send broadcast");
                    Intent intent = new Intent("app_back_or_front_running");
                    intent.putExtra("isFrontBack", true);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!(activity instanceof ServiceHelperActivity)) {
                    activityStartedCount--;
                }

                // A count back at 0 after a stop means no counted activity is still started, so
                // the same broadcast carries isFrontBack false.
                if (activityStartedCount == 0) {
                    Intent intent = new Intent("app_back_or_front_running");
                    intent.putExtra("isFrontBack", false);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                // Drops Glide's in-memory cache when the system reports low memory.
                Glide.get(getApplicationContext()).clearMemory();
            }

            @Override
            public void onTrimMemory(final int level) {
                // When the UI has just been hidden, the memory cache is cleared fully. Every level
                // is then also passed to Glide so it trims its caches to match.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    Glide.get(getApplicationContext()).clearMemory();
                }
                Glide.get(getApplicationContext()).trimMemory(level);
            }
        });
    }

    /**
     * 切换播放模式
     */
    public void switchPlayMode(MusicService musicService) {
        // Moves the (repeat, shuffle) pair through the cycle (0,0) → (0,1) → (2,0) → (1,0) → (2,1)
        // → (0,0) and shows a toast for the new mode. Any other pair, such as (1,1), falls to the
        // last branch and becomes (2,0). Every branch sets both modes, so the result never depends
        // on which value was set first.
        Logger.d("测试", "repeatMode为：" + musicService.getRepeatMode() + " shuffleMode为：" + musicService.getShuffleMode());
        if (musicService.getRepeatMode() == 0 && musicService.getShuffleMode() == 0) {
            musicService.setRepeatMode(0);
            musicService.setShuffleMode(1);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.random_play), Toast.LENGTH_SHORT).show();
        } else if (musicService.getRepeatMode() == 0 && musicService.getShuffleMode() == 1) {
            musicService.setRepeatMode(2);
            musicService.setShuffleMode(0);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.list_romdom_playback_Mode), Toast.LENGTH_SHORT).show();
        } else if (musicService.getRepeatMode() == 2 && musicService.getShuffleMode() == 0) {
            musicService.setRepeatMode(1);
            musicService.setShuffleMode(0);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.single_cycle_play_Mode), Toast.LENGTH_SHORT).show();
        } else if (musicService.getRepeatMode() == 1 && musicService.getShuffleMode() == 0) {
            musicService.setRepeatMode(2);
            musicService.setShuffleMode(1);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Loop_random_play), Toast.LENGTH_SHORT).show();
        } else if (musicService.getRepeatMode() == 2 && musicService.getShuffleMode() == 1) {
            musicService.setRepeatMode(0);
            musicService.setShuffleMode(0);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomalMode), Toast.LENGTH_SHORT).show();
        } else {
            musicService.setRepeatMode(2);
            musicService.setShuffleMode(0);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.list_romdom_playback_Mode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These overrides hand the base application fixed values: no extra flags or info, debug mode
     * off, no test device ids and a null debug geography.
     */
    @Override
    public int getExtraFlags() {
        return 0;
    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String[] getTestDeviceIds() {
        return new String[0];
    }

    @Override
    public DebugGeography getDebugGeography() {
        return null;
    }
}
