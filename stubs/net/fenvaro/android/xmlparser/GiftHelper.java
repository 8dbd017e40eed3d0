package net.fenvaro.android.xmlparser;

import android.app.Activity;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Stand-in for the promotion library's gift offer; it offers none.
 */
public class GiftHelper {
    public static void showGift(Activity activity, GiftSwitchView view) {
    }
}
