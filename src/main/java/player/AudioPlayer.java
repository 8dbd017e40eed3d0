/*
 * Wraps one MediaPlayer. prepare resets it, loads the uri synchronously, applies a one-time start
 * position from PlayerManager and marks it prepared; until then start, pause, seek and the getters
 * do nothing or return 0. Every listener call except onCompletion is posted to the main looper by
 * notifyListener, so it arrives after the calling code has moved on. Speed and pitch are kept in
 * fields and reach the MediaPlayer only through applySpeed.
 */
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one song at a time with android.media.MediaPlayer. prepare may run on a worker thread;
 * the listener is always called on the main thread.
 */
public class AudioPlayer {
    /**
     * The state values are IDLE before prepare, after stop and after a failed prepare; BUFFERING
     * while prepare runs; READY once prepared or started; and ENDED when a song completes.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public interface PlayerListener {
        void onCompletion(AudioPlayer player);

        void onStateChanged(AudioPlayer player, int playbackState, boolean playWhenReady);

        void onPrepareStarted(AudioPlayer player);

        void onPrepared(AudioPlayer player);

        void onSpeedUpdated(AudioPlayer player, float playbackSpeed);

        void onError(AudioPlayer player);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private float speed;
    private float pitch;
    private PlayerListener listener;
    /**
     * It is volatile because prepare may set it on a worker thread while start, pause and the
     * getters read it on another thread.
     */
    private volatile boolean prepared;
    private int state = STATE_IDLE;

    public AudioPlayer(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
        mediaPlayer.setOnCompletionListener(mp -> {
            state = STATE_ENDED;
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
    }

    public AudioPlayer setListener(PlayerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the song at the uri (a content uri, a file path or a URL) and reports the result.
     */
    public synchronized void prepare(Context context, String uri) {
        // It is cleared first so that start, seekTo and the getters ignore the player while it is
        // reset and reloaded.
        prepared = false;
        state = STATE_BUFFERING;
        notifyListener(l -> l.onPrepareStarted(this));
        try {
            mediaPlayer.reset();
            // A leading slash marks a file path. Anything else is parsed as a Uri, such as a
            // content uri or a URL.
            if (uri.startsWith("/")) {
                mediaPlayer.setDataSource(uri);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(uri));
            }
            mediaPlayer.prepare();
            // takeStartPosition sets the stored value back to 0, so a start position applies to
            // this prepare only. A start of 0 or below, or one at or past the duration, is
            // ignored: 90000 on a 60000 ms song plays from the start.
            int start = PlayerManager.getInstance().takeStartPosition();
            if (start > 0 && start < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(start);
            }
            prepared = true;
            state = STATE_READY;
            notifyListener(l -> l.onPrepared(this));
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_IDLE;
            notifyListener(l -> l.onError(this));
        }
    }

    public void start() {
        if (!prepared) {
            return;
        }
        // Speed and pitch are applied on every start because setTempo applies them only while the
        // song plays.
        applySpeed();
        mediaPlayer.start();
        state = STATE_READY;
        notifyListener(l -> l.onStateChanged(this, state, true));
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyListener(l -> l.onStateChanged(this, state, false));
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        state = STATE_IDLE;
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * New speed and pitch: a playing song takes them at once, a paused one when it starts again.
     */
    public void setTempo(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
        if (isPlaying()) {
            applySpeed();
        }
    }

    /**
     * The audio session that sound effects attach to.
     */
    public int getEffectHandle() {
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * PlaybackParams needs API 23, so below it the speed and pitch are stored but never applied. A
     * rejected value is printed, and onSpeedUpdated is not sent.
     */
    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
                notifyListener(l -> l.onSpeedUpdated(this, speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private interface ListenerCall {
        void call(PlayerListener listener);
    }

    private void notifyListener(ListenerCall call) {
        // The listener field is read when the posted runnable runs, so a listener set or cleared
        // before then decides who is called.
        mainHandler.post(() -> {
            if (listener != null) {
                call.call(listener);
            }
        });
    }
}
