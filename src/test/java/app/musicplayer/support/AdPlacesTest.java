package app.musicplayer.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import net.fenvaro.android.xmlparser.activity.AdPresentationActivity;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.edit.MusicCutterModule;

/** Ad places with the ad stand-in, which has no ad: they stay empty and the flows go on. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacesTest {
    @Test
    public void theAppOpenAdScreenClosesAtOnceWithoutAnAd() {
        AbstractApplication.isAppOpenAdShowing = true;
        ActivityController<AdPresentationActivity> screen = Robolectric.buildActivity(AdPresentationActivity.class).setup();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertFalse(AbstractApplication.isAppOpenAdShowing);
    }

    @Test
    public void bannerPlacesStayEmptyAndTheInterstitialFlowGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout place = new FrameLayout(activity);
        // The cutter's banner place, four times: the fourth is a collapsible banner, whose failure
        // has no listener to go to.
        for (int i = 0; i < 4; i++) {
            new MusicCutterModule().showAd(new Object(), activity, place);
        }
        assertEquals(0, place.getChildCount());

        int[] closed = {0};
        BannerAds.showInterstitial(activity, () -> closed[0]++);
        assertEquals(1, closed[0]);
    }
}
