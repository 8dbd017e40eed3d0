package app.promo;

import android.support.v4.media.a_2;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import mb.l_2;

/**
 * Always returns null; its input is only passed to a_2.a.
 */
public final class PromoAdsShowCallback implements l_2 {
    // Resets the helper's show callback when invoked.
    @Override
    public final Object t(Object value) {
        a_2.a(value);
        AdsHelper.setShowCallback(null);
        return null;
    }
}
