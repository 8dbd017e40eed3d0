/*
 * Wraps a single MediaPlayer for its whole life. open resets it and prepares in the background;
 * the prepared flag then gates every call that needs a ready player, and playWhenReady carries a
 * start or pause asked for before preparation ends. Callbacks clear or set the flag and pass
 * events on to the listener.
 */
package lib.core.player.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Plays one video at a time with android.media.MediaPlayer, into the surface that a render view
 * hands it. Listener calls come on the thread that made the player (the main thread).
 */
public class VideoPlayer {
    public interface Listener {
        void onPrepared(VideoPlayer player);

        void onVideoSizeChanged(VideoPlayer player, int width, int height);

        void onCompletion(VideoPlayer player);

        void onError(VideoPlayer player);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private Listener listener;
    /**
     * True from onPrepared until the next open, an error or release. Getters return 0 and seekTo
     * is ignored while it is false.
     */
    private boolean prepared;
    /**
     * Remembers whether playback should run, so a pause given while still preparing keeps the
     * video stopped when it becomes ready.
     */
    private boolean playWhenReady;

    public VideoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) {
                listener.onVideoSizeChanged(this, width, height);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (listener != null) {
                listener.onError(this);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens the video at the path (a file path or a content uri) and plays it once it is ready.
     */
    public void open(Context context, String path) {
        prepared = false;
        playWhenReady = true;
        try {
            // Resetting returns the player to its idle state, so it accepts a new data source even
            // while another video is loaded.
            mediaPlayer.reset();
            // A leading '/' marks a file path; anything else is parsed as a uri and opened through
            // the context.
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(path));
            }
            // Returns at once; the outcome arrives through onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A path that can't be opened is reported the same way as a playback error.
            if (listener != null) {
                listener.onError(this);
            }
        }
    }

    public void start() {
        playWhenReady = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        // pause is only passed on while playing, since MediaPlayer rejects it in some states.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void release() {
        // The player can't be used after this: a later open fails inside the try and reports
        // onError.
        prepared = false;
        mediaPlayer.release();
    }
}
