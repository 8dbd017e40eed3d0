/*
 * Builds immutable PendingIntents for activities and broadcasts with FLAG_UPDATE_CURRENT, so a
 * matching existing PendingIntent has its extras replaced instead of a new one being created. The
 * convenience helpers use request code 0, so two calls whose intents compare equal share one
 * PendingIntent.
 */
package app.musicplayer.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class PendingIntents {
    public static final PendingIntents INSTANCE = new PendingIntents();

    private PendingIntents() {
    }

    public static final PendingIntent createActivityIntent(Context context, int requestCode, Intent intent) {
        PendingIntent result = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return result;
    }

    public static final PendingIntent createActivityIntentFor(Context context, Class cls) {
        return createActivityIntent(context, 0, new Intent(context, cls));
    }

    public static final PendingIntent createBroadcastIntent(Context context, int requestCode, Intent intent) {
        PendingIntent result = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return result;
    }

    public static final PendingIntent createActionBroadcastIntent(Context context, String action) {
        return createBroadcastIntent(context, 0, new Intent(action));
    }
}
