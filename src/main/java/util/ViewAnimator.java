package util;

import android.view.View;

/**
 * Short animations that draw the eye to a view.
 */
public class ViewAnimator {
    /**
     * Grows the view a little and back.
     */
    public static void pulse(View view) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
    }
}
