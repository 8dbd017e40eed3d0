package promotion;

import android.app.Activity;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for the promotion library's gift switch set-up; there is no gift to set up.
 */
public class UpdateChecker {
    public static void setupGiftSwitch(Activity activity, GiftSwitchView view) {
    }
}
