/*
 * Turns an incoming intent action into a command for the music service, from an activity that
 * takes up only one pixel and closes itself at once. In onCreate it first shrinks its window to
 * 1×1 at the top-left corner, then reads the action. If the service looks alive, it broadcasts a
 * mapped command action. Otherwise it starts MusicService and passes the command either as the
 * intent action or, for the two shortcut cases, as a "shortcutFlag" extra. onResume then calls
 * finish, so all dispatch has to happen in onCreate, before the activity resumes.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.Logger;

/**
 * Holds no fields and overrides nothing beyond onCreate and onResume, so only the intent the
 * activity was created with is ever read.
 */
public class OnePiexlActivity extends Activity {

    /**
     * 根据启动的 action 向音乐服务发送指令，服务未运行时先启动服务
     */
    private void initAction() {
        // Guards against a missing intent; in that case nothing is sent and the activity simply
        // finishes on resume.
        if (getIntent() != null) {
            String action = getIntent().getAction();
            Logger.d("测试--", "#OnePiexlActivity#initAction#action=" + action);
            // Only the actions listed here are handled; any other action, or none, does nothing,
            // and the activity still closes in onResume.
            if (action == null) return;
            switch (action) {
                // Each incoming action is renamed to a different command action: for example,
                // ".pro.musicservicecommand.previous" becomes
                // "kx.music.equalizer.player.PREVIOUS_ACTION" for both the broadcast and the start
                // request.
                case "kx.music.equalizer.player.pro.musicservicecommand.previous":
                    // A non-null static instance is taken as the sign that the service is up, so
                    // the command goes out as a broadcast instead of a start request.
                    if (MusicService.instance != null) {
                        Logger.d("测试--", "#OnePiexlActivity#PREVIOUS_ACTION#正在发送指令...");
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.PREVIOUS_ACTION"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#PREVIOUS_ACTION#需要打开音乐服务...");
                        // When the service is not running, the service is started with the
                        // command's action, which its onStartCommand handles.
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        intent.setAction("kx.music.equalizer.player.PREVIOUS_ACTION");
                        // A failed start is only logged, so the command is lost, and the activity
                        // still finishes in onResume.
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#PREVIOUS_ACTION#" + e.getMessage());
                        }
                    }
                    break;
                // Same pattern as the previous case, with "next" mapped to NEXT_ACTION.
                case "kx.music.equalizer.player.pro.musicservicecommand.next":
                    if (MusicService.instance != null) {
                        Logger.d("测试--", "#OnePiexlActivity#NEXT_ACTION#正在发送指令...");
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.NEXT_ACTION"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#NEXT_ACTION#需要打开音乐服务...");
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        intent.setAction("kx.music.equalizer.player.NEXT_ACTION");
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#NEXT_ACTION#" + e.getMessage());
                        }
                    }
                    break;
                // The notification play/pause action maps to PLAY_ACTION, which is the same
                // command sent whether playback is running or paused.
                case "kx.music.equalizer.player.pro.musicservicecommand.notification_play_pause":
                    if (MusicService.instance != null) {
                        Logger.d("测试--", "#OnePiexlActivity#NOTIFICATION_PLAY_PAUSE_ACTION#正在发送指令...");
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.PLAY_ACTION"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#NOTIFICATION_PLAY_PAUSE_ACTION#需要打开音乐服务...");
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        intent.setAction("kx.music.equalizer.player.PLAY_ACTION");
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#NOTIFICATION_PLAY_PAUSE_ACTION#" + e.getMessage());
                        }
                    }
                    break;
                // Mode change maps to CHANGE_PLAY_MODE, using the same broadcast-or-start choice
                // as the cases above.
                case "kx.music.equalizer.player.pro.action.CHANGE_MODE":
                    if (MusicService.instance != null) {
                        Logger.d("测试--", "#OnePiexlActivity#CHANGE_MODE_ACTION#正在发送指令...");
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.CHANGE_PLAY_MODE"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#CHANGE_MODE_ACTION#需要打开音乐服务...");
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        intent.setAction("kx.music.equalizer.player.CHANGE_PLAY_MODE");
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#CHANGE_MODE_ACTION#" + e.getMessage());
                        }
                    }
                    break;
                // The add-to-favourite request maps to ADD_TO_FAVORITE, using the same
                // broadcast-or-start choice.
                case "kx.music.equalizer.player.pro.action.ADDTO_FRAVORITE":
                    if (MusicService.instance != null) {
                        Logger.d("测试--", "#OnePiexlActivity#ADDTO_FRAVORITE_ACTION#正在发送指令...");
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.ADD_TO_FAVORITE"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#ADDTO_FRAVORITE_ACTION#需要打开音乐服务...");
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        intent.setAction("kx.music.equalizer.player.ADD_TO_FAVORITE");
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#ADDTO_FRAVORITE_ACTION#" + e.getMessage());
                        }
                    }
                    break;
                case "kx.music.equalizer.player.pro.shuffle_play"://随机播放
                    // The shortcut cases need two checks before broadcasting: the static instance
                    // must be set, and DeviceUtils must report the service by its class name. If
                    // instance is non-null but the service check fails, control falls to the start
                    // path.
                    if ((MusicService.instance != null) && DeviceUtils.isServiceRunning(this,
                            "com.fenvaro.musicplayer8.service.MusicService")) {
                        Logger.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#正在发送指令...");
                        // The broadcast uses a shortcut-specific action rather than one of the
                        // command actions used above.
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.pro.shortcuts_shuffle_all"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#需要打开音乐服务...");
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        // The shortcut action goes along as an extra so the started service can
                        // act on it. The non-shortcut cases pass their action instead.
                        intent.putExtra("shortcutFlag", "kx.music.equalizer.player.pro.shuffle_play");
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#SHUFFLE_PLAY#" + e.getMessage());
                        }
                    }
                    break;
                // Follows the shuffle case, broadcasting "continue_play" when the service is up
                // and otherwise starting it with this action as the shortcutFlag.
                case "kx.music.equalizer.player.pro.continue_last_playlist":
                    if ((MusicService.instance != null) && DeviceUtils.isServiceRunning(this,
                            "com.fenvaro.musicplayer8.service.MusicService")) {
                        Logger.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#正在发送指令...");
                        this.sendBroadcast(new Intent("kx.music.equalizer.player.pro.continue_play"));
                    } else {
                        Logger.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#需要打开音乐服务...");
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        // This start intent carries no action, only the extra, so the service has
                        // to read "shortcutFlag" to know what to do.
                        intent.putExtra("shortcutFlag", "kx.music.equalizer.player.pro.continue_last_playlist");
                        try {
                            this.startService(intent);
                        } catch (Exception e) {
                            Logger.d("测试", "--异常##" + getClass().getSimpleName() + "#CONTINUE_LAST_PLAYLIST#" + e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 窗口收缩至1个像素
     */
    private void shrinkWindow() {
        Window window = this.getWindow();
        // With gravity set to top-left, x = 0 and y = 0 place the window exactly at the screen
        // corner rather than offset from the centre.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        // A 1×1 size keeps the window on screen but practically invisible while it is briefly
        // alive.
        wl.height = 1;
        wl.width = 1;
        // The layout changes only take effect once the modified attributes are written back to the
        // window.
        window.setAttributes(wl); // 设定窗口大小
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is shrunk before any command is dispatched, so it is already tiny by the time
        // anything is drawn.
        shrinkWindow();
        initAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing as soon as the activity resumes is safe because initAction already ran in
        // onCreate. Any work moved out of onCreate would have to run before this call.
        finish();
    }
}
