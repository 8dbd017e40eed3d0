package ads;

import android.app.Activity;

/**
 * Stand-in for the promotion library's gift offer (other apps promoted in the toolbar); it never
 * offers one.
 */
public class GiftHelper {
    public static boolean isGiftEnabled(Activity activity) {
        return false;
    }
}
