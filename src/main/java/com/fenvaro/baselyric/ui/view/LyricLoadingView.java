package com.fenvaro.baselyric.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Shown while the lyric of the song is being looked for.
 */
public class LyricLoadingView extends ProgressBar {
    public LyricLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
