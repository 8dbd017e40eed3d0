package promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for the promotion library's gift switch set-up and update check: there is no gift to
 * set up, and the update check opens the app's page in the store, which offers a newer version.
 */
public class UpdateChecker {
    public static void setupGiftSwitch(Activity activity, GiftSwitchView view) {
    }

    public static void checkUpdate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
