package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the promotion library's ad manager: it has no ad, so it places no banner.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public AdView loadBanner(Activity activity, LinearLayout container) {
        return null;
    }
}
