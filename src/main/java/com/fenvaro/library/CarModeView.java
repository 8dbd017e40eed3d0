/*
 * Inflates the car mode layout into itself and wires each button to the listener. Every click
 * handler reads the listener at click time, so it may be set or replaced later, and clicks with
 * none set do nothing. The setters only change what the controls show. The current play mode is
 * kept so that a click on the mode button can report it.
 */
package com.fenvaro.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;

/**
 * The car mode controls: song title and artist, progress, play/pause, previous, next, play mode,
 * favourite, queue and back, in large buttons that report to an OnCarModeListener.
 */
public class CarModeView extends FrameLayout {
    /**
     * Indexed by play mode, in the order listed on setPlayMode.
     */
    private static final int[] MODE_ICONS = {R.drawable.ic_mode_list, R.drawable.ic_mode_list_cycle,
            R.drawable.ic_mode_single_cycle, R.drawable.ic_mode_random};
    private final TextView titleView;
    private final TextView artistView;
    private final ProgressBar progressBar;
    private final ImageView playButton;
    private final ImageView modeButton;
    private final ImageView favoriteButton;
    private OnCarModeListener listener;
    /**
     * Stays 0 until setPlayMode is called.
     */
    private int playMode;

    public CarModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.car_mode_view, this);
        titleView = findViewById(R.id.car_title);
        artistView = findViewById(R.id.car_artist);
        progressBar = findViewById(R.id.car_progress);
        playButton = findViewById(R.id.car_play);
        modeButton = findViewById(R.id.car_mode);
        favoriteButton = findViewById(R.id.car_favorite);
        playButton.setOnClickListener(v -> { if (listener != null) listener.onPlayPauseClick(); });
        findViewById(R.id.car_next).setOnClickListener(v -> { if (listener != null) listener.onNextClick(); });
        findViewById(R.id.car_prev).setOnClickListener(v -> { if (listener != null) listener.onPrevClick(); });
        findViewById(R.id.car_queue).setOnClickListener(v -> { if (listener != null) listener.onQueueClick(); });
        findViewById(R.id.car_back).setOnClickListener(v -> { if (listener != null) listener.onBackClick(); });
        favoriteButton.setOnClickListener(v -> { if (listener != null) listener.onFavoriteClick(); });
        // Reports the mode last given to setPlayMode.
        modeButton.setOnClickListener(v -> { if (listener != null) listener.onPlayModeClick(playMode); });
    }

    /**
     * The built-in cover, as a Glide model.
     */
    public static Object getDefaultAlbumCover() {
        // A drawable resource id, which Glide accepts as a model.
        return R.drawable.default_album_art_music_player_2;
    }

    public void setOnCarModeListener(OnCarModeListener listener) {
        this.listener = listener;
    }

    public void setSongInfo(String title, String artist) {
        titleView.setText(title);
        artistView.setText(artist);
    }

    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.main_pause : R.drawable.main_play);
        playButton.setSelected(playing);
    }

    /**
     * 0 list, 1 list cycle, 2 single cycle, 3 random.
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        // A mode outside 0 to 3 makes this lookup throw, after the field has already been stored.
        modeButton.setImageResource(MODE_ICONS[playMode]);
        // The mode is also set as the image level, for drawables that change with level.
        modeButton.setImageLevel(playMode);
    }

    public void setFavorite(boolean favorite) {
        favoriteButton.setImageResource(favorite ? R.drawable.ic_notify_favorite_on : R.drawable.ic_notify_favorite_off);
        favoriteButton.setSelected(favorite);
    }

    public void setProgress(int pos, int duration) {
        // Max is set before progress because ProgressBar clamps progress to its current max, so
        // the other order could cut a position that lies past the old max. A duration of 0 shows
        // no progress.
        progressBar.setMax(duration);
        progressBar.setProgress(pos);
    }

    public interface OnCarModeListener {
        void onFavoriteClick();

        void onPlayModeClick(int playMode);

        void onQueueClick();

        void onPlayPauseClick();

        void onNextClick();

        void onPrevClick();

        void onBackClick();
    }
}
