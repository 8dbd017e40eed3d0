package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.view.MenuItem;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for the promotion library's gift menu item; it offers no gift, so the item stays hidden.
 */
public class PromotionUtils {
    public static boolean isGiftMenuEnabled(Activity activity) {
        return false;
    }

    public static boolean shouldHideGift() {
        return true;
    }

    public static void setupGiftMenu(Activity activity, MenuItem item, GiftSwitchView view) {
    }
}
