/*
 * Builds a settings screen from a preference XML resource shown inside a custom layout, and copies
 * chosen values into SharedPrefs and application fields so that other screens can read them.
 * onCreate looks up the views and preferences first, then runs setListeners and loadSettings,
 * which both use those lookups. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. It closes the screen on a go-back action and refreshes the sweep view when the play
 * state changes. A lyric change shows views on MainActivity's static instance directly, and a
 * track filter change sends a broadcast so that song lists can apply it again.
 */
package kx.music.equalizer.player.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvaro.marquee.MarqueeHelper;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeSettings;
import com.google.android.gms.ads.AdView;

import kx.music.equalizer.player.MainActivity;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MyApplication;
import app.musicplayer.support.SharedPrefs;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.ShareIntentBuilder;
import kx.music.equalizer.player.pro.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.GiftHelper;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import swipeback.SwipeBackPreferenceActivity;

/**
 * Settings screen hosted in a swipe-back preference activity. It listens for preference clicks and
 * changes itself and keeps some values in SharedPrefs rather than only in the framework's
 * preference storage.
 */
@Deprecated
@SuppressLint("NewApi")
public class PreferencesActivity extends SwipeBackPreferenceActivity implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Container the banner is loaded into; kept so that onDestroy can clear its child views.
     */
    private LinearLayout adLayout;
    /**
     * Made visible and filled only when gifts are not hidden; it is released in onDestroy.
     */
    private GiftSwitchView giftView;
    /**
     * Its play-state look is refreshed in onResume and on every play-state broadcast.
     */
    private MarqueeSweepGradientView sweepView;
    private ImageView menuButton;
    private Preference sharePreference;
    private Preference removeAdsPreference;
    private Preference privacyPolicyPreference;
    private CheckBoxPreference enableLyricPreference;
    private ListPreference trackFilterPreference;

    /**
     * Set only when banners were enabled in loadSettings, so it may stay null; it is destroyed in
     * onDestroy when set.
     */
    private  AdView adView;

    // ========== Lifecycle ==========

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarqueeSettings.init(this, true);

        setContentView(R.layout.settings_layout);
        // The preferences must be inflated before the findPreference calls below, which would
        // otherwise return null.
        addPreferencesFromResource(R.xml.preferences);

        giftView = ((GiftSwitchView) findViewById(R.id.setting_gifview));
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        sweepView = (MarqueeSweepGradientView) findViewById(R.id.sl_sweepView);
        sharePreference = findPreference("share");
        removeAdsPreference = findPreference("removeAds");
        enableLyricPreference = (CheckBoxPreference) findPreference("enable_lyric");
        privacyPolicyPreference = findPreference("privacy_policy");
        trackFilterPreference = (ListPreference) findPreference("track_filter");
        // Both calls use the views and preferences found above, so they must come after the
        // lookups.
        setListeners();
        loadSettings();

        // The receiver below handles both actions: it closes the screen or refreshes the sweep
        // view.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.pro.gotoback");
        intentFilter.addAction("kx.music.equalizer.player.pro.playstatechanged");

        try {
            // A registration failure is logged and then swallowed. onDestroy unregisters under the
            // same guard, so teardown does not crash either.
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }

        hideRemoveAdsPreference();
    }

    /**
     * Takes the remove-ads entry out of the other_setting category when banners are off, so the
     * entry shows only while ads can appear. It needs removeAdsPreference to be looked up first.
     */
    public void hideRemoveAdsPreference() {
        if (!DeviceUtils.isBannerEnabled()) {
            ((PreferenceCategory) findPreference("other_setting")).removePreference(removeAdsPreference);
        }
    }

    // ========== Method Override -> OnPreferenceChangeListener ==========

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only keys that setListeners registered for change reach here. Any other key returns
        // false, which rejects the change.
        final String key = preference.getKey();
        switch (key) {
            case "enable_lyric":

                // The value is written to SharedPrefs and the checkbox updated by hand. Returning
                // false below stops the framework from storing or applying the change itself.
                // Turning the option off hides nothing that is already visible.
                Boolean enable = (Boolean) newValue;
                SharedPrefs.put(this, "enable_lyric", enable);
                enableLyricPreference.setChecked(enable);
                if (enable && MainActivity.instance != null) {
                    if (MainActivity.instance.oneLyricView != null) {
                        MainActivity.instance.oneLyricView.setVisibility(View.VISIBLE);
                    }
                    if (MainActivity.instance.effectLayoutView != null) {
                        MainActivity.instance.effectLayoutView.setVisibility(View.VISIBLE);
                    }
                }

                return false;
            case "track_filter":

                try {
                    // The value and summary are set by hand before saving, so the summary shows
                    // the label of the new entry.
                    trackFilterPreference.setValue(String.valueOf(newValue));
                    trackFilterPreference.setSummary(trackFilterPreference.getEntry());

                    Logger.d("", "#newVlaue=#" + newValue);

                    // The stored filter is the chosen list value times ten, e.g. "3" becomes 30. A
                    // non-numeric value throws here: the list keeps the new value and summary, but
                    // SharedPrefs and trackFilter keep their old number.
                    SharedPrefs.put(MyApplication.getInstance(), "track_filter", Integer.parseInt((String) newValue) * 10);
                    MyApplication.getInstance().trackFilter = Integer.parseInt((String) newValue) * 10;

                } catch (Exception e) {
                    Logger.d("#设置", "异常" + e.getMessage());
                } finally {

                    // Runs whether or not parsing succeeded, so the filter broadcast goes out even
                    // when the stored number was not updated.
                    MyApplication.getInstance().isAppInForeground = true;
                    Intent intent = new Intent("SONGS_FILTER_BROADCAST");
                    sendBroadcast(intent);
                }

                // Returning true also lets the framework store the string value under the list's
                // own key.
                return true;
            default:
                return false;

        }
    }


    private void loadSettings() {
        // Defaults to true when no lyric setting has been saved, so lyrics start enabled.
        Boolean enable_lyric = (Boolean) SharedPrefs.get(this,"enable_lyric", true);
        enableLyricPreference.setChecked(enable_lyric);

        // getEntry gives the label that matches the stored value, or null when none matches.
        trackFilterPreference.setSummary(trackFilterPreference.getEntry());

        // 添加广告
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        // The banner is loaded only when banners are enabled; otherwise adView stays null.
        if (DeviceUtils.isBannerEnabled()) {
            adView=AdManager.getInstance().loadBanner(this, adLayout);
        }

        if (!DeviceUtils.isGiftHidden()) {
            giftView.setVisibility(View.VISIBLE);
            GiftHelper.showGift(this, giftView);
        }
    }

    /**
     * The activity listens for share clicks and for lyric and track filter changes, so its own two
     * handlers only ever see those keys. The remove-ads and privacy entries get their own
     * anonymous listeners.
     */
    private void setListeners() {
        sharePreference.setOnPreferenceClickListener(this);
        enableLyricPreference.setOnPreferenceChangeListener(this);
        trackFilterPreference.setOnPreferenceChangeListener(this);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // No enter animation and menu_out on exit. Back and the go-back broadcast use the
                // same pair, so every way of closing the screen looks the same.
                overridePendingTransition(0, R.anim.menu_out);
            }
        });

        removeAdsPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        onRemoveAdsClicked();
                        // Returning false leaves the click unconsumed, so any default handling the
                        // framework has for the preference still runs.
                        return false;
                    }
                });

        privacyPolicyPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(PreferencesActivity.this,
                                PrivacyActivity.class);
                        startActivity(intent);
                        // Opens the privacy screen as a new activity on top of this one; this
                        // screen stays open beneath it.
                        return false;
                    }
                });
    }

    // ========== Method Override ==========

    public void onRemoveAdsClicked() {
        DeviceUtils.isBannerEnabled();
    }

    /**
     * Replaces the default back handling so that leaving uses the same menu_out exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.menu_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar home button closes the screen without the custom animation.
        if (itemId == android.R.id.home) {
            // actionbar的返回按钮
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("share")) {
            ShareIntentBuilder.Builder builder = new ShareIntentBuilder.Builder(
                    this);
            builder.setType("text/plain");
            builder.setText(getResources().getString(R.string.sharetext_for_music8) +
                    "\nhttps://play.google.com/store/apps/details?id=kx.music.equalizer.player");
            builder.setTitle(getString(R.string.share));
            ShareIntentBuilder shareIntent = builder.build();
            shareIntent.show();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sweepView != null) {
            // Posting runs the update from the view's message queue on the UI thread, after the
            // work already queued there. The state counts as not playing when no service instance
            // exists.
            sweepView.post(new Runnable() {
                public void run() {
                    MarqueeHelper.updatePlayState(PreferencesActivity.this, sweepView, MusicService.instance != null && MusicService.instance.isPlaying());
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
            String receiverAction = paramAnonymousIntent.getAction();
            // An intent without an action is ignored, since equals cannot be called on null.
            if (receiverAction == null)
                return;
            // A go-back request closes the screen with the same animation as the back button, and
            // returns so that no other action is checked.
            if (receiverAction.equals("kx.music.equalizer.player.pro.gotoback")) {
                finish();
                overridePendingTransition(0, R.anim.menu_out);
                return;
            }

            // The sweep view is checked for null because the receiver can fire whenever it is
            // registered.
            if (receiverAction.equals("kx.music.equalizer.player.pro.playstatechanged") && (PreferencesActivity.this.sweepView != null)) {
                MarqueeHelper.updatePlayState(PreferencesActivity.this, PreferencesActivity.this.sweepView, MusicService.instance != null && MusicService.instance.isPlaying());
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Uses the same guard as registration, so a receiver that was never registered only
            // logs an error here.
            unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        if (giftView != null) {
            giftView.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
        // Gift, ad and layout resources are released first, and the framework teardown runs last.
        super.onDestroy();
    }
}
