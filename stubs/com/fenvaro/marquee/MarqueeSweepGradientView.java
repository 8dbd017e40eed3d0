package com.fenvaro.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the marquee library's animated border: a view that shows when music plays.
 */
public class MarqueeSweepGradientView extends View {
    public MarqueeSweepGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
