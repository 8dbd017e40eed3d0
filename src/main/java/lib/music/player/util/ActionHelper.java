package lib.music.player.util;

/**
 * Runs a user action (no ad is shown before it here).
 */
public class ActionHelper {
    public static void perform(Callback callback) {
        callback.onAction();
    }

    public interface Callback {
        void onAction();
    }
}
