/*
 * Holds the player's preferences in memory in one process-wide instance and mirrors each change
 * into SharedPrefs. load copies the stored values into the public fields and has to run before
 * they are read; otherwise the fields keep their declared defaults. Each setter writes the field
 * and the stored value together, and setPlayMode also shows a toast for the new mode.
 */
package app.musicplayer.support;

import android.content.Context;

import resources.Strings;
import utils.ToastHelper;

public class PlayerSettings {
    /**
     * volatile together with the synchronized double check in getInstance ensures that a single
     * instance is created even when threads race on first access.
     */
    private static volatile PlayerSettings instance;
    public int playMode;
    /**
     * Same default, 2, that load uses when nothing is stored.
     */
    public int lastAddWeek = 2;

    public boolean showLyric, lockLyric; // Show lyrics & lock lyrics
    public boolean isClickMarquee = false;
    public boolean isClickSlide = false;
    public boolean isClickHotapp = false;
    public boolean openFloating = false;
    public static PlayerSettings getInstance() {
        if (instance == null) {
            synchronized (PlayerSettings.class) {
                if (instance == null) {
                    instance = new PlayerSettings();
                }
            }
        }
        return instance;
    }

    public void load(Context context) {
        // The casts rely on SharedPrefs returning the boxed type of each default, Integer or
        // Boolean here.
        playMode = SharedPrefs.getPlayMode(context);
        lastAddWeek = (int) SharedPrefs.get(context, "last_add_week", 2);
        isClickMarquee = (boolean) SharedPrefs.get(context, "is_click_marquee", false);
        isClickSlide = (boolean) SharedPrefs.get(context, "is_click_slide", false);
        isClickHotapp = (boolean) SharedPrefs.get(context, "is_click_hotapp", false);
        openFloating = (boolean) SharedPrefs.get(context, "open_floating", false);
        showLyric = (boolean) SharedPrefs.get(context, "show_lyric", false);
        lockLyric = (boolean) SharedPrefs.get(context, "lock_lyric", false);

    }

    public void markMarqueeClicked(Context context) {
        // Writes only on the first change, so repeated calls do not touch storage.
        if(!isClickMarquee) {
            isClickMarquee = true;
            SharedPrefs.put(context, "is_click_marquee", true);
        }
    }

    public void markSlideClicked(Context context) {
        if(!isClickSlide) {
            isClickSlide = true;
            SharedPrefs.put(context, "is_click_slide", true);
        }
    }

    public void markHotappClicked(Context context) {
        if(!isClickHotapp) {
            isClickHotapp = true;
            SharedPrefs.put(context, "is_click_hotapp", true);
        }
    }

    public void setPlayMode(Context context, int playMode) {
        this.playMode = playMode;
        SharedPrefs.setPlayMode(context, playMode);
        // Modes 0 to 3 each show their own toast; any other value is still saved but shows no
        // toast.
        switch (playMode) {
            case 0:
                ToastHelper.show(context, Strings.play_mode_shuffle);
                break;

            case 2:
                ToastHelper.show(context, Strings.play_mode_loop);
                break;

            case 1:
                ToastHelper.show(context, Strings.play_mode_loop_one);
                break;
            case 3:
                ToastHelper.show(context, Strings.play_mode_shuffle_loop);
                break;
        }

    }

    public void cyclePlayMode(Context context) {
        // Wraps after the last mode. Example: mode 3 becomes 4 and 4 % 4 = 0, which is shuffle;
        // mode 1 becomes 2, which is loop.
        int playMode = this.playMode + 1;
        playMode = playMode % 4;
        setPlayMode(context, playMode);
    }

    public void setOpenFloating(Context context,boolean openFloating) {
        this.openFloating = openFloating;
        SharedPrefs.put(context, "open_floating",openFloating);
    }

    public void setShowLyric(Context context, boolean showLyric) {
        this.showLyric = showLyric;
        SharedPrefs.put(context, "show_lyric",showLyric);

    }

    public void setLockLyric(Context context, boolean lockLyric) {
        this.lockLyric = lockLyric;
        SharedPrefs.put(context, "lock_lyric",lockLyric);
    }

}
