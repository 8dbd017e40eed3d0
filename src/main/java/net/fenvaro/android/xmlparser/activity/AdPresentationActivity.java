/*
 * Hosts a full-screen app-open ad and closes itself when the ad is closed or dismissed with back.
 * onCreate creates the ad view and calls showAppOpenAd, which sets presentationCallback only after
 * every gate passes. A null callback afterwards therefore means nothing was shown, and the
 * activity finishes at once. Each exit path clears the shared
 * AbstractApplication.isAppOpenAdShowing flag. The close and back paths also call updateConsent,
 * which initializes the app-open ad manager again with the current consent status.
 */
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.AdStateUtils;

import promo.ads.ui.R;

public class AdPresentationActivity extends Activity {
    private FrameLayout adContainer;

    private AppOpenAdView adPresentation;
    private AppOpenAdPresentationCallback presentationCallback;

    /**
     * Does nothing while AbstractApplication.get(4330) is empty, the same gate showAppOpenAd uses.
     */
    private void updateConsent() {
        if (TextUtils.isEmpty(AbstractApplication.get(4330))) {
            return;
        }
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(getApplicationContext());
        AbstractApplication.getAppOpenAdManager().initialize(getApplicationContext(), consentInformation.getConsentStatus());
    }

    /**
     * Shows the app-open ad only when that value is set, an ad is loaded, and ads are neither free
     * nor disabled.
     */
    private void showAppOpenAd() {
        if (TextUtils.isEmpty(AbstractApplication.get(4330))) {
            return;
        }

        if (!AbstractApplication.getAppOpenAdManager().isAdAvailable())
            return;
        if (AdStateUtils.isAdFree(this) || AdStateUtils.isAdDisabled(this)) {
            return;
        }
        presentationCallback = new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                // A back press has already finished the activity and run updateConsent, so a close
                // arriving afterwards is ignored instead of repeating that work.
                if (AdPresentationActivity.this.isFinishing()) {
                    return;
                }
                AbstractApplication.isAppOpenAdShowing = false;
                AdPresentationActivity.this.updateConsent();
                finish();
            }
        };
        adPresentation.setAppOpenAd(AbstractApplication.getAppOpenAdManager().getAppOpenAd());
        adPresentation.setAppOpenAdPresentationCallback(presentationCallback);
        // Removing earlier children keeps exactly one ad view in the container.
        adContainer.removeAllViews();
        adContainer.addView(adPresentation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AbstractApplication.isAppOpenAdShowing = false;
        updateConsent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_presentation);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        adPresentation = new AppOpenAdView(this);
        showAppOpenAd();
        // With no ad to show, the screen closes at once.
        if (presentationCallback == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared here as well so the flag resets even when the activity closes without a callback
        // or back press, such as the no-ad finish in onCreate.
        AbstractApplication.isAppOpenAdShowing = false;

        adContainer = null;
        adPresentation = null;
        presentationCallback = null;
    }
}
