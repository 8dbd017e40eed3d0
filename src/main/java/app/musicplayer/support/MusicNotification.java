/*
 * Base class for the player's notification, tied to a media service host that it moves in and out
 * of the foreground. The constructor creates the notification channel on Android O and later, then
 * a builder bound to that channel. Subclasses fill the builder in buildNotification, which refresh
 * calls. showPlaying and showPaused refresh the content first and then change the foreground
 * state, and hide marks the notification hidden so that unforced refreshes are skipped.
 */
package app.musicplayer.support;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import mediaservice.MediaServiceHost;

public abstract class MusicNotification {
    private NotificationManager notificationManager;
    protected NotificationCompat.Builder builder;
    protected MediaServiceHost service;

    /**
     * True after hide; refresh(false) does nothing while it is set, and refresh(true) clears it.
     */
    private boolean hidden;

    public MusicNotification(MediaServiceHost service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26, so the channel must exist before anything is posted under
        // its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        builder = new NotificationCompat.Builder(this.service, getChannelId());
    }

    public void hide() {
        hidden = true;
        try {
            // stopForeground(true) also removes the notification; cancel additionally covers a
            // notification that was posted without the foreground.
            service.stopForeground(true);
            notificationManager.cancel(getNotificationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @TargetApi(26)
    private void createChannel() {
        // Created only once; an existing channel with this id is kept as is. The new channel has
        // low importance and no lights, vibration or sound.
        if (notificationManager.getNotificationChannel(getChannelId()) == null) {
            NoOp.doNothing();
            NotificationChannel channel = new NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0L});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Subclasses may override the channel id, the channel name and the notification id; posting,
     * foreground start and cancel all use the same id.
     */
    protected String getChannelId() {
        return "channel_1";
    }

    protected CharSequence getChannelName() {
        return "Music Player";
    }

    protected abstract void buildNotification(Context context, NotificationCompat.Builder builder);

    protected int getNotificationId() {
        return 1001;
    }

    public void startForegroundNotification() {
        try {
            // Builds from the builder's current state, so refresh has to run first, as showPlaying
            // does.
            service.startForeground(getNotificationId(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void detachForeground() {
        try {
            // Passing false keeps the notification visible after the service leaves the
            // foreground.
            service.stopForeground(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        hide();
    }

    /**
     * Playing: the notification shows it and keeps the service in the foreground.
     */
    public void showPlaying() {
        refresh(true);
        startForegroundNotification();
    }

    /**
     * Paused: the notification shows it and the service may leave the foreground.
     */
    public void showPaused() {
        refresh(true);
        detachForeground();
    }

    public void refresh(boolean forceUpdate) {
        if (hidden && !forceUpdate) {
            return;
        }

        hidden = false;
        buildNotification(service, builder);
    }

    protected void postNotification() {
        try {
            notificationManager.notify(getNotificationId(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
