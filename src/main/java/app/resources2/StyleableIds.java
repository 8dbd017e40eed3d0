package app.resources2;

import com.fenvaro.musicplayer8.R;

/**
 * Attribute sets of the app's custom views.
 */
public class StyleableIds {
    public static final int[] eqVerticalSeekbar = R.styleable.EqVerticalSeekbar;
    public static final int[] searchToolbar = R.styleable.SearchToolbar;
}
