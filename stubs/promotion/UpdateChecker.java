package promotion;

import android.app.Activity;

import net.fenvaro.android.xmlparser.update.UpdateCheck;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for the promotion library's gift switch set-up and update check: there is no gift to
 * set up, and the update check reads the app's update list (UpdateCheck).
 */
public class UpdateChecker {
    public static void setupGiftSwitch(Activity activity, GiftSwitchView view) {
    }

    public static void checkUpdate(Activity activity) {
        UpdateCheck.check(activity);
    }
}
