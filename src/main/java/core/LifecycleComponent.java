package core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import kx.music.equalizer.player.pro.R;
import mediaservice.MediaServiceHost;

/**
 * Base of the player service: keeps it in the foreground while it plays, takes the media buttons,
 * and boosts the volume of the playing audio session.
 */
public abstract class LifecycleComponent extends MediaServiceHost {
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "channel_1";
    /**
     * Boost level, 0 for none.
     */
    protected int volumeBoost;
    private LoudnessEnhancer enhancer;
    private int enhancerSessionId;

    /**
     * Posts the player notification's first form; with foreground the service is moved to the
     * foreground with it, and ongoing keeps it from being swiped away.
     */
    protected void initForeground(boolean foreground, boolean ongoing) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music Player", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(ongoing);
        if (foreground) {
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Media buttons reach the app through the media-button receiver while no session has taken
     * them.
     */
    protected void registerMediaButtons() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));
    }

    /**
     * Playback started again: the service plays in the foreground.
     */
    protected void onPlaybackResumed() {
        initForeground(true, true);
    }

    public void setVolumeBoost(int boost) {
        volumeBoost = boost;
    }

    /**
     * Applies the boost level (0 to 100) as loudness gain on the audio session.
     */
    protected void applyAudioEffect(int audioSessionId, int progress) {
        try {
            if (enhancer == null || enhancerSessionId != audioSessionId) {
                if (enhancer != null) {
                    enhancer.release();
                    enhancer = null;
                }
                enhancer = new LoudnessEnhancer(audioSessionId);
                enhancerSessionId = audioSessionId;
            }
            enhancer.setTargetGain(progress * 10);
            enhancer.setEnabled(progress > 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }
}
