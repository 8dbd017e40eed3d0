package app.promo;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import kotlin.jvm.functions.Function1;

/**
 * Always returns null; its input is not used.
 */
public final class PromoAdsShowCallback implements Function1 {
    // Resets the helper's show callback when invoked.
    @Override
    public final Object invoke(Object value) {
        AdsHelper.setShowCallback(null);
        return null;
    }
}
