/*
 * Gives the equalizer slider's attribute resources names of its own. Each field is set from the
 * field of the same name under R.styleable, names kept as they stand, so values match as long as
 * that field exists. None of the fields is changed after class set-up.
 */
package lib.core.eq;

import kx.music.equalizer.player.pro.R;

/**
 * Attributes of the equalizer slider (MyEQSeekBar).
 */
public class EqStyleable {
    /**
     * Lists the slider's attributes. In Android's styleable convention this array is read together
     * with the index fields below, and each index is a position in it.
     */
    public static final int[] MyEQSeekBar = R.styleable.MyEQSeekBar;
    /**
     * Each index below belongs with the array above; using it with another attribute array would
     * read the wrong attribute.
     */
    public static final int MyEQSeekBar_topOffset = R.styleable.MyEQSeekBar_topOffset;
    public static final int MyEQSeekBar_bottomOffset = R.styleable.MyEQSeekBar_bottomOffset;
    public static final int MyEQSeekBar_bglineWidth = R.styleable.MyEQSeekBar_bglineWidth;
    public static final int MyEQSeekBar_bottomTextOffset = R.styleable.MyEQSeekBar_bottomTextOffset;
    public static final int MyEQSeekBar_forelineWidth = R.styleable.MyEQSeekBar_forelineWidth;
    public static final int MyEQSeekBar_bottomText = R.styleable.MyEQSeekBar_bottomText;
    public static final int MyEQSeekBar_textSize = R.styleable.MyEQSeekBar_textSize;
    public static final int MyEQSeekBar_textColor = R.styleable.MyEQSeekBar_textColor;
    public static final int MyEQSeekBar_bgCorlor = R.styleable.MyEQSeekBar_bgCorlor;
    public static final int MyEQSeekBar_foreColor = R.styleable.MyEQSeekBar_foreColor;
    public static final int MyEQSeekBar_thumbDrawable = R.styleable.MyEQSeekBar_thumbDrawable;
    public static final int MyEQSeekBar_thumbScaleOffset = R.styleable.MyEQSeekBar_thumbScaleOffset;
    public static final int MyEQSeekBar_unEnableThumbDrawable = R.styleable.MyEQSeekBar_unEnableThumbDrawable;
    public static final int MyEQSeekBar_thumbDrawableOn = R.styleable.MyEQSeekBar_thumbDrawableOn;
    public static final int MyEQSeekBar_isShowCurrentValue = R.styleable.MyEQSeekBar_isShowCurrentValue;
    public static final int MyEQSeekBar_showCurrentValueTextColor = R.styleable.MyEQSeekBar_showCurrentValueTextColor;
    public static final int MyEQSeekBar_showCurrentValueTextSize = R.styleable.MyEQSeekBar_showCurrentValueTextSize;
    public static final int MyEQSeekBar_showCurrentValueOffset = R.styleable.MyEQSeekBar_showCurrentValueOffset;
    public static final int MyEQSeekBar_shouldRotateDrawable = R.styleable.MyEQSeekBar_shouldRotateDrawable;
}
