package effect;

import android.content.Context;
import android.content.Intent;

import kx.music.equalizer.player.MyApplication;

/**
 * Sends the sound-effect screens' changes to the audio engine (equalizer.EqSettings, which puts
 * them on the playing session); a switch also goes out to the widgets and pages.
 */
public class EqualizerBroadcaster {

    public static String getEffectAction(Context context) {
        return context.getPackageName() + ".EFFECT_CHANGED";
    }

    private static void send(Intent intent) {
        Context context = MyApplication.getContext();
        context.sendBroadcast(intent.setAction(getEffectAction(context)).setPackage(context.getPackageName()));
    }

    /** The loudness level, 0 to 6. */
    public static void sendVolume(int level) {
        send(new Intent().putExtra("volume", level));
    }

    /** One band's gain in dB. */
    public static void sendBandGain(int band, int value) {
        send(new Intent().putExtra("band", band).putExtra("gain", value));
    }

    public static void sendBassBoost(int strength) {
        send(new Intent().putExtra("bass", strength));
    }

    public static void sendVirtualizer(int strength) {
        send(new Intent().putExtra("virtualizer", strength));
    }

    public static void sendGains(int[] gains) {
        send(new Intent().putExtra("gains", gains));
    }

    public static void sendEnabled(boolean enabled) {
        send(new Intent().putExtra("enabled", enabled));
        Context context = MyApplication.getContext();
        context.sendBroadcast(new Intent(WidgetBroadcaster.getEqSwitchAction(context))
                .setPackage(context.getPackageName()).putExtra("enable", enabled));
    }

    /** The engine goes back to the stored values. */
    public static void sendReset() {
        send(new Intent().putExtra("reset", true));
    }
}
