package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A preset label of the adjust screen: the name, its title for accessibility and its background.
 */
public class PresetTextView extends AppCompatTextView {

    public PresetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresetResources(int titleRes, int bgRes) {
        setContentDescription(getResources().getString(titleRes));
        setBackgroundResource(bgRes);
    }
}
