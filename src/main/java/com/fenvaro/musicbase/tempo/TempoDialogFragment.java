/*
 * Maps each seek bar's integer progress linearly to a value and back. The bars are filled from the
 * saved settings before the listener is attached, and the labels are drawn once directly. After
 * that, only user moves and the reset button call apply. It reads both bars, saves them, passes
 * them to the running service when there is one and refreshes the labels.
 */
package com.fenvaro.musicbase.tempo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvaro.musicplayer8.service.MusicService;

import kx.music.equalizer.player.pro.R;
import settings.AudioSettings;

/**
 * Sets the player's speed and pitch, each 0.5 to 2 in steps of 0.05. The values are kept in
 * AudioSettings and given to the player at once.
 */
public class TempoDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    private SeekBar speedBar;
    private SeekBar pitchBar;
    private TextView speedText;
    private TextView pitchText;

    public static TempoDialogFragment newInstance() {
        return new TempoDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, container, false);
        speedBar = view.findViewById(R.id.tempo_speed_bar);
        pitchBar = view.findViewById(R.id.tempo_pitch_bar);
        speedText = view.findViewById(R.id.tempo_speed_text);
        pitchText = view.findViewById(R.id.tempo_pitch_text);
        // Each bar is set before its listener is attached, so loading the saved values writes
        // nothing back.
        speedBar.setProgress(toProgress(AudioSettings.getInstance().playSpeed));
        pitchBar.setProgress(toProgress(AudioSettings.getInstance().playPitch));
        showValues();
        speedBar.setOnSeekBarChangeListener(this);
        pitchBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.tempo_reset).setOnClickListener(v -> {
            // Changes made from code arrive with fromUser false, so apply runs once here after
            // both bars are reset.
            speedBar.setProgress(toProgress(1f));
            pitchBar.setProgress(toProgress(1f));
            apply();
        });
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void apply() {
        float speed = toValue(speedBar.getProgress());
        float pitch = toValue(pitchBar.getProgress());
        AudioSettings.getInstance().setTempo(requireContext(), speed, pitch);
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.setTempo(speed, pitch);
        }
        showValues();
    }

    private void showValues() {
        speedText.setText(getString(R.string.tempo_speed, toValue(speedBar.getProgress())));
        pitchText.setText(getString(R.string.tempo_pitch, toValue(pitchBar.getProgress())));
    }

    // Progress 0..30 stands for 0.50..2.00.
    private static float toValue(int progress) {
        // Progress 10 gives 1.00 and progress 30 gives 2.00.
        return (50 + 5 * progress) / 100f;
    }

    private static int toProgress(float value) {
        // Rounding absorbs float error, so 1.05 maps to progress 11 even when value * 100 lands
        // slightly off 105.
        return Math.round((value * 100 - 50) / 5);
    }
}
