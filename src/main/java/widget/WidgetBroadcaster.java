package widget;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's widgets and pages what plays.
 */
public class WidgetBroadcaster {
    public static final String ACTION_PLAY_STATE = "kx.music.equalizer.player.pro.playstatechanged";

    public static void sendPlayState(Context context, String title, String artist, int sessionId, boolean playing) {
        context.sendBroadcast(new Intent(ACTION_PLAY_STATE)
                .setPackage(context.getPackageName())
                .putExtra("track", title)
                .putExtra("artist", artist)
                .putExtra("audio_session_id", sessionId)
                .putExtra("playing", playing));
        // The pages' own play-state action, so a pause reaches them too
        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_STATE").setPackage(context.getPackageName()));
    }
}
