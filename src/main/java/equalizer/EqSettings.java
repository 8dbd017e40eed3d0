package equalizer;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.fenvaro.musicplayer8.service.MusicService;

import app.musicplayer.support.SharedPrefs;

/**
 * Whether the equalizer is on, and the effects it puts on the player's audio session: the five
 * bands (raised by the volume level, the top one also by the treble) and the bass boost.
 */
public class EqSettings {
    private static final EqSettings instance = new EqSettings();
    public boolean enabled;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private int sessionId;

    public static EqSettings getInstance() {
        return instance;
    }

    public void load(Context context) {
        enabled = (boolean) SharedPrefs.get(context, "eq_enabled", false);
    }

    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
        SharedPrefs.put(context, "eq_enabled", enabled);
        apply(context);
    }

    /**
     * Puts the stored levels on the session now playing; a new session gets new effects.
     */
    public void apply(Context context) {
        MusicService service = MusicService.getInstance();
        if (service == null || service.getAudioSessionId() == 0) {
            return;
        }
        try {
            if (equalizer == null || sessionId != service.getAudioSessionId()) {
                release();
                sessionId = service.getAudioSessionId();
                equalizer = new Equalizer(0, sessionId);
                bassBoost = new BassBoost(0, sessionId);
            }
            int[] bands = VolumeController.getBandLevels(context);
            int raise = VolumeController.getVolumeLevel(context) * 100;
            short[] range = equalizer.getBandLevelRange();
            int count = Math.min(equalizer.getNumberOfBands(), bands.length);
            for (int i = 0; i < count; i++) {
                // Levels are dB, the equalizer takes millibels; treble 0 to 1000 adds up to 15 dB.
                int level = bands[i] * 100 + raise;
                if (i == count - 1) {
                    level += VolumeController.getTrebleLevel(context) * 3 / 2;
                }
                equalizer.setBandLevel((short) i, (short) Math.max(range[0], Math.min(range[1], level)));
            }
            equalizer.setEnabled(enabled);
            bassBoost.setStrength((short) VolumeController.getBassLevel(context));
            bassBoost.setEnabled(enabled);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void release() {
        if (equalizer != null) {
            equalizer.release();
            bassBoost.release();
            equalizer = null;
        }
    }
}
