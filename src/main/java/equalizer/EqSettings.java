/*
 * Holds the app's one equalizer state and drives Android's Equalizer, BassBoost and Virtualizer on
 * the MusicService audio session. load reads the on/off flag and registers a receiver for the
 * EqualizerBroadcaster effect action, and each such broadcast updates the cached levels and puts
 * them on the session. apply and setEnabled first reload every level from what VolumeController
 * has stored, while a broadcast changes only the cache, so a change made by broadcast lasts until
 * the next apply. The effects are created when first needed for the current session and created
 * again when the session id changes.
 */
package equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import com.fenvaro.musicplayer8.service.MusicService;

import app.musicplayer.support.SharedPrefs;
import effect.EqualizerBroadcaster;
import effect.WidgetBroadcaster;
import preset.PresetStore;
import util.SettingsStore;

/**
 * Whether the equalizer is on, and the effects it puts on the player's audio session: the five
 * bands (raised by the volume level, the top one also by the treble) and the bass boost.
 */
public class EqSettings {
    private static final EqSettings instance = new EqSettings();
    public boolean enabled;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    /**
     * The session the effects were built for; it is compared with the service's session each time
     * levels are applied, to notice a new one.
     */
    private int sessionId;
    // The levels on the session
    private int[] bands;
    private int volumeLevel;
    private int bassLevel;
    private int virtualizerLevel;
    private final BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEffectChanged(context, intent);
        }
    };

    public static EqSettings getInstance() {
        return instance;
    }

    /**
     * From SDK 33 on, a receiver needs an export flag; RECEIVER_NOT_EXPORTED means only this app's
     * broadcasts reach it.
     */
    public void load(Context context) {
        enabled = (boolean) SharedPrefs.get(context, "eq_enabled", false);
        IntentFilter filter = new IntentFilter(EqualizerBroadcaster.getEffectAction(context));
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(effectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(effectReceiver, filter);
        }
    }

    private void loadLevels(Context context) {
        bands = VolumeController.getBandLevels(context);
        volumeLevel = VolumeController.getVolumeLevel(context);
        bassLevel = VolumeController.getBassLevel(context);
        virtualizerLevel = VolumeController.loadVirtualizer(context);
    }

    private void onEffectChanged(Context context, Intent intent) {
        // A reset ignores every other extra in the intent.
        if (intent.getBooleanExtra("reset", false)) {
            // The reset of the basic sound-effect screen: its chosen preset's bands while it is on;
            // setEnabled then reloads the stored levels and puts them on the session.
            SettingsStore store = SettingsStore.getInstance();
            // presetIndex selects one of the six gain arrays below, so only 0 to 5 fit; a negative
            // index leaves the stored bands as they are.
            if (store.basicOn && store.presetIndex >= 0) {
                int[][] gains = {WidgetBroadcaster.presetGains0(), WidgetBroadcaster.presetGains1(), WidgetBroadcaster.presetGains2(),
                        WidgetBroadcaster.presetGains3(), WidgetBroadcaster.presetGains4(), WidgetBroadcaster.presetGains5()};
                SharedPrefs.put(context, "eq_bands", PresetStore.joinBands(gains[store.presetIndex]));
            }
            setEnabled(context, store.basicOn);
            return;
        }
        // The cache is null until the first apply or broadcast. A partial broadcast, such as one
        // band, needs the other levels in place, so they are loaded from storage first.
        if (bands == null) {
            loadLevels(context);
        }
        if (intent.hasExtra("band")) {
            int band = intent.getIntExtra("band", 0);
            // An out-of-range band index is ignored, but the intent's other extras still take
            // effect.
            if (band >= 0 && band < bands.length) {
                bands[band] = intent.getIntExtra("gain", 0);
            }
        }
        if (intent.hasExtra("gains")) {
            // The array is cloned so that later single-band changes write to this copy, not to the
            // array inside the intent.
            bands = intent.getIntArrayExtra("gains").clone();
        }
        // A missing extra keeps the cached value, so one intent can carry any mix of changes; none
        // of them is saved.
        volumeLevel = intent.getIntExtra("volume", volumeLevel);
        bassLevel = intent.getIntExtra("bass", bassLevel);
        virtualizerLevel = intent.getIntExtra("virtualizer", virtualizerLevel);
        // An "enabled" extra changes only the flag in memory; unlike setEnabled, it is not written
        // to eq_enabled.
        enabled = intent.getBooleanExtra("enabled", enabled);
        applyLevels(context);
    }

    /**
     * Saves the flag, then reloads every level from storage and puts them on the session, which
     * drops any unsaved broadcast changes in the cache.
     */
    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
        SharedPrefs.put(context, "eq_enabled", enabled);
        apply(context);
    }

    /**
     * Puts the stored levels on the session now playing; a new session gets new effects.
     */
    public void apply(Context context) {
        loadLevels(context);
        applyLevels(context);
    }

    private void applyLevels(Context context) {
        MusicService service = MusicService.getInstance();
        // With no service, or with session 0, nothing is put on the session, and the levels wait
        // in the cache for the next call.
        if (service == null || service.getAudioSessionId() == 0) {
            return;
        }
        try {
            // Only equalizer is checked, because the three effects are always built and released
            // together.
            if (equalizer == null || sessionId != service.getAudioSessionId()) {
                release();
                sessionId = service.getAudioSessionId();
                equalizer = new Equalizer(0, sessionId);
                bassBoost = new BassBoost(0, sessionId);
                virtualizer = new Virtualizer(0, sessionId);
            }
            // Volume level 3 raises every band by 300 millibels, which is 3 dB.
            int raise = volumeLevel * 100;
            short[] range = equalizer.getBandLevelRange();
            // Stored bands beyond the device equalizer's count are skipped, and so are device
            // bands beyond the stored ones.
            int count = Math.min(equalizer.getNumberOfBands(), bands.length);
            for (int i = 0; i < count; i++) {
                // Levels are dB, the equalizer takes millibels; treble 0 to 1000 adds up to 15 dB.
                int level = bands[i] * 100 + raise;
                if (i == count - 1) {
                    // Treble 1000 gives 1000 * 3 / 2 = 1500 millibels, on the top band only;
                    // integer division drops the half, so treble 1 adds 1.
                    level += VolumeController.getTrebleLevel(context) * 3 / 2;
                }
                // The level is clamped to the device's range. With a range of -1500 to 1500, a 6
                // dB band plus volume level 6 gives 1200, but the top band with treble 1000
                // reaches 2700 and is cut to 1500.
                equalizer.setBandLevel((short) i, (short) Math.max(range[0], Math.min(range[1], level)));
            }
            equalizer.setEnabled(enabled);
            bassBoost.setStrength((short) bassLevel);
            bassBoost.setEnabled(enabled);
            virtualizer.setStrength((short) virtualizerLevel);
            virtualizer.setEnabled(enabled);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting equalizer to null makes the next applyLevels build all three effects again, and the
     * released bassBoost and virtualizer are replaced at that point.
     */
    private void release() {
        if (equalizer != null) {
            equalizer.release();
            bassBoost.release();
            virtualizer.release();
            equalizer = null;
        }
    }
}
