package app.musicplayer.support;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.widget.CompoundButtonCompat;

/**
 * Small view helpers of the dialogs and option lists.
 */
public class ViewUtils {
    /**
     * Gives the field its background; an activated one marks a field that holds text.
     */
    public static void setInputBackground(EditText input, int drawableRes, boolean nonEmpty) {
        input.setBackgroundResource(drawableRes);
        input.setActivated(nonEmpty);
    }

    /**
     * Colours a check or radio button: accent when checked, tint when not.
     */
    public static void tintView(CompoundButton button, int accentColor, int tintColor) {
        CompoundButtonCompat.setButtonTintList(button, new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{accentColor, tintColor}));
    }
}
