/*
 * Turns a widget tap into a player command from a window shrunk to one pixel, then closes itself.
 * onCreate shrinks the window, then handleIntent first checks the "Service_Helper_Extras" extra,
 * which can restart the music service, and then dispatches on the intent action to one send method
 * or to openMainActivity. Each send method calls the player held by PlayerManager when one is
 * registered and the music service is running. Otherwise it starts that service by class name,
 * with a "resartServiceExtras" value naming the wanted command. onResume calls finish, so the
 * activity ends right after this work.
 */
package com.fenvaro.musicwidgetlib.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.musicwidgetlib.utils.AppStateUtils;
import com.fenvaro.musicwidgetlib.utils.LogUtils;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;

public class ServiceHelperActivity extends Activity {

    /**
     * The direct path needs both checks to pass, so a registered player with a stopped service
     * still falls through to starting the service. The extra value ends in "favorites" so the
     * started service can tell which command was asked for.
     */
    private void sendFavorites() {
        if (PlayerManager.getInstance().getPlayer() != null && AppStateUtils.isServiceRunning(this, "com.fenvaro.musicplayer8.service.MusicService")) {
            PlayerManager.getInstance().getPlayer().toggleFavorite();
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#1需要打开音乐服务...然后改变喜欢模式");
                // The service class is resolved by name at run time. If it cannot be loaded, the
                // ClassNotFoundException lands in the catch below and is only logged, so the tap
                // has no effect.
                Class<?> clazz = Class.forName("com.fenvaro.musicplayer8.service.MusicService");
                Intent intent = new Intent(getApplicationContext(), clazz);
                intent.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.favorites");
                startService(intent);
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doFavorites#" + throwable.getMessage());
            }
        }
    }

    private void openMainActivity() {
        // When MainActivity is already on top, it is started again directly; in any other case the
        // splash activity is launched instead.
        if (AppStateUtils.isActivityOnTop(this, "kx.music.equalizer.player.MainActivity")) {
            //前台
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#MainActivity在后台，直接跳");
                Class<?> clazz = Class.forName("kx.music.equalizer.player.MainActivity");
                startActivity(new Intent(this, clazz));
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doMainActivity#" + throwable.getMessage());
            }
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#MainActivity不在前台，跳启动页");
                Class<?> clazz = Class.forName("kx.music.equalizer.player.SplashActivity");
                startActivity(new Intent(this, clazz));
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doMainActivity#" + throwable.getMessage());
            }
        }
    }

    /**
     * Same two paths as sendFavorites, with switchPlayMode on the direct path and an extra ending
     * in "mode" otherwise.
     */
    private void sendModeChange() {
        if (PlayerManager.getInstance().getPlayer() != null && AppStateUtils.isServiceRunning(this, "com.fenvaro.musicplayer8.service.MusicService")) {
            PlayerManager.getInstance().getPlayer().switchPlayMode();
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#1需要打开音乐服务...然后改变播放模式");
                Class<?> clazz = Class.forName("com.fenvaro.musicplayer8.service.MusicService");
                Intent intent = new Intent(getApplicationContext(), clazz);
                intent.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.mode");
                startService(intent);
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doFavorites#" + throwable.getMessage());
            }
        }
    }

    /**
     * Same two paths as sendFavorites; the fallback extra ends in "next".
     */
    private void sendNext() {
        if (PlayerManager.getInstance().getPlayer() != null && AppStateUtils.isServiceRunning(this, "com.fenvaro.musicplayer8.service.MusicService")) {
            PlayerManager.getInstance().getPlayer().playNext();
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#1需要打开音乐服务...然后下一曲");
                Class<?> clazz = Class.forName("com.fenvaro.musicplayer8.service.MusicService");
                Intent intent = new Intent(getApplicationContext(), clazz);
                intent.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.next");
                startService(intent);
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doNext#" + throwable.getMessage());
            }
        }
    }

    private void sendPlayPause() {
        if (PlayerManager.getInstance().getPlayer() != null && AppStateUtils.isServiceRunning(this, "com.fenvaro.musicplayer8.service.MusicService")) {
            // The one button toggles: a playing player is paused, and any other state starts
            // playback.
            if (PlayerManager.getInstance().getPlayer().isPlaying()) {
                PlayerManager.getInstance().getPlayer().pause();
            } else {
                PlayerManager.getInstance().getPlayer().play();
            }
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#1需要打开音乐服务...然后播放");
                Class<?> clazz = Class.forName("com.fenvaro.musicplayer8.service.MusicService");
                Intent intent = new Intent(getApplicationContext(), clazz);
                // The fallback extra always ends in "play", whatever state the player would have
                // been in.
                intent.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.play");
                startService(intent);
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doPlay##" + throwable.getMessage());
            }
        }
    }

    /**
     * Same two paths as sendFavorites; the fallback extra ends in "previous".
     */
    private void sendPrevious() {
        if (PlayerManager.getInstance().getPlayer() != null && AppStateUtils.isServiceRunning(this, "com.fenvaro.musicplayer8.service.MusicService")) {
            PlayerManager.getInstance().getPlayer().playPrevious();
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#1需要打开音乐服务...然后上一曲");
                Class<?> clazz = Class.forName("com.fenvaro.musicplayer8.service.MusicService");
                Intent intent = new Intent(getApplicationContext(), clazz);
                intent.putExtra("resartServiceExtras", "in.musicservie.update.your.widget.and.previous");
                startService(intent);
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doPrevious#" + throwable.getMessage());
            }
        }
    }

    private void startMusicService() {
        // A running MainActivity counts the same as a running service here, so the service is not
        // started while that activity is alive. Unlike the send methods, the extra value used here
        // has no command suffix.
        if (AppStateUtils.isServiceRunning(this, "com.fenvaro.musicplayer8.service.MusicService")
                || AppStateUtils.isActivityRunning(this, "kx.music.equalizer.player.MainActivity")) {
            // 如果在前台 说明有音乐服务，不用重复启动
        } else {
            try {
                LogUtils.d("测试--", "#ServiceHelperActivity#需要打开音乐服务...");
                Class<?> clazz = Class.forName("com.fenvaro.musicplayer8.service.MusicService");
                Intent intent = new Intent(getApplicationContext(), clazz);
                intent.putExtra("resartServiceExtras", "in.musicservie.update.your.widget");
                startService(intent);
            } catch (Throwable throwable) {
                LogUtils.d("ServiceHelperActivity", "异常#doStartService#" + throwable.getMessage());
            }
        }
    }

    private void handleIntent() {
        // The restart extra and the action are read independently, so one intent can both restart
        // the service and trigger a command, with the restart handled first.
        if (getIntent() != null) {
            String message = getIntent().getStringExtra("Service_Helper_Extras");
            if (message != null) {
                LogUtils.d("测试--", "#ServiceHelperActivity#initAction#message=" + message + " serviceName=com.fenvaro.musicplayer8.service.MusicService");
                if (message.equals("Restart_Service")) {
                    startMusicService();
                }
            }

            String action = getIntent().getAction();
            // Without an action, only the restart extra can have any effect.
            if (action == null) {
                return;
            }
            switch (action) {
                case "click_widget_favorites":
                    sendFavorites();
                    break;
                case "click_widget_previous":
                    sendPrevious();
                    break;
                case "click_widget_next":
                    sendNext();
                    break;
                case "click_widget_mode":
                    sendModeChange();
                    break;
                case "click_widget_play":
                    sendPlayPause();
                    break;
                case "click_widgt_picture":
                    openMainActivity();
                    break;
                // Unrecognised actions are ignored, and the activity still finishes in onResume.
                default:
                    break;
            }
        }
    }

    /**
     * Pins the window to the top-left corner at 1 by 1 pixel, so the activity takes up almost no
     * screen while it runs.
     */
    private void hideWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shrinks the window before any command work, so the brief visit stays nearly invisible.
        hideWindow();
        handleIntent();
        LogUtils.d("测试--", "ServiceHelperActivity#onCreate。。。Over,,,即将finish!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All commands were already dispatched in onCreate, so the activity closes as soon as it
        // resumes.
        finish();
    }
}
