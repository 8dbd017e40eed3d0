package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvaro.eqcompatlib.view.MyEQSeekBar;

/**
 * A band slider of the adjust screen: the equalizer slider read as a progress of 0 to 3000, 1500
 * in the middle.
 */
public class EffectVerticalSeekbar extends MyEQSeekBar {

    public EffectVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return Math.round(getCurrentDegrees() * 30);
    }

    public void setProgress(int progress) {
        setCurrentDegrees(progress / 30f);
    }
}
