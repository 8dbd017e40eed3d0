package com.fenvaro.videoplayer.weidget.view.preview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The loop panel's seek bar over the whole video.
 */
public class PreviewSeekBar extends AppCompatSeekBar {
    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
