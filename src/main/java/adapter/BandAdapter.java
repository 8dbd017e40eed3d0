/*
 * Binds one vertical slider per band name, setting its label, enabled state and a progress derived
 * from the stored gain, and forwards slider events to a single Listener. setGains and setEnabled
 * both redraw every row. Each bind of a band that has a gain reports that band's progress back
 * with fromUser false. A drag reports through onBandChanged with fromUser true, a release through
 * onBandReset, and a press on a disabled slider through onDisabledTouch.
 */
package adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.eqcompatlib.view.MyEQSeekBar;
import com.fenvaro.musiceffect.view.EffectVerticalSeekbar;

import java.util.List;

import kx.music.equalizer.player.pro.R;

/**
 * The equalizer bands of the adjust screen, one slider each: progress 0 to 3000 around 1500, one dB
 * per 100. A drag reports each step, the release and a touch while the bands are off.
 */
public class BandAdapter extends RecyclerView.Adapter<BandAdapter.Holder> {
    private final List<String> bands;
    /**
     * Kept by reference, not copied: index i is the gain of band i in dB. While it is null, no
     * slider's progress is set on bind.
     */
    private int[] gains;
    private boolean enabled = true;
    private Listener listener;

    public BandAdapter(List<String> bands) {
        this.bands = bands;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGains(int[] gains) {
        this.gains = gains;
        notifyDataSetChanged();
    }

    public void syncGains(int[] gains) {
        setGains(gains);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder((EffectVerticalSeekbar) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_effect_band, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final EffectVerticalSeekbar bar = holder.bar;
        // The row position becomes the slider's flag, which the progress callback hands back as
        // the band index.
        bar.setFlag(position);
        bar.setBottomText(bands.get(position));
        bar.setEnable(enabled);
        if (gains != null && position < gains.length) {
            // For example, a gain of -3 gives -300 + 1500 = 1200. A band past the end of gains
            // keeps whatever progress its recycled slider last had.
            bar.setProgress(gains[position] * 100 + 1500);
            if (listener != null) {
                listener.onBandChanged(bar, bar.getProgress(), false, position);
            }
        }
        bar.setOnProgressListener(new MyEQSeekBar.OnProgressListener() {
            @Override
            public void onProgressChanged2(int flag, float progress) {
                if (listener != null) {
                    listener.onBandChanged(bar, bar.getProgress(), true, flag);
                }
            }
        });
        bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener == null) {
                    return false;
                }
                // A disabled slider reports only the press, not moves or the release. Returning
                // false still lets the event go on to the slider.
                if (!enabled && event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onDisabledTouch();
                } else if (enabled && event.getAction() == MotionEvent.ACTION_UP) {
                    // The slider handles the release first, then the band snaps to its step.
                    bar.onTouchEvent(event);
                    listener.onBandReset(bar, bar.getProgress());
                    // The release was already passed to the slider by hand, so returning true
                    // keeps it from being handled a second time.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return bands.size();
    }

    public interface Listener {
        void onDisabledTouch();

        void onBandReset(EffectVerticalSeekbar seekbar, int progress);

        void onBandChanged(EffectVerticalSeekbar seekbar, int progress, boolean fromUser, int band);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final EffectVerticalSeekbar bar;

        Holder(EffectVerticalSeekbar bar) {
            super(bar);
            this.bar = bar;
        }
    }
}
