/*
 * A RelativeLayout that keeps a checked flag and reports it as the state_checked drawable state,
 * so state-list backgrounds on it redraw whenever setChecked or toggle changes the flag.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements
        Checkable {

    private boolean Checked;

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean isChecked() {
        return Checked;
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, which reruns onCreateDrawableState with the new flag.
        if (Checked != checked) {
            Checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!Checked);
    }
}
