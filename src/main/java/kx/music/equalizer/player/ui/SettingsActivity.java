/*
 * Hosts the settings fragment with a back button, an optional banner ad and gift view, and a
 * receiver that reacts to app broadcasts. A go-back broadcast closes the screen the same way the
 * back button does. A play-state broadcast updates the marquee sweep using the music service's
 * playing flag. onDestroy unregisters the receiver and frees the ad and gift views before calling
 * super.
 */
package kx.music.equalizer.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvaro.marquee.MarqueeHelper;
import com.fenvaro.marquee.MarqueeSettings;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.google.android.gms.ads.AdView;

import app.fragment.SettingsFragment;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.pro.R;

import net.fenvaro.android.xmlparser.GiftHelper;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class SettingsActivity extends MyActivityGroup {
	private LinearLayout adLayout;
	private AdView adView;
	private GiftSwitchView giftView;
	private ImageView backButton;
	private MarqueeSweepGradientView sweepView;

		@Override
		protected void onDestroy() {
			// Unregister is wrapped because registration in onCreate may have failed and left the
			// receiver unregistered.
			try {
				unregisterReceiver(navReceiver);
			} catch (Throwable e) {
				Logger.d("", "Error##" + e.getMessage());
			}
			if (giftView!=null) giftView.release();
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			if (adLayout != null) {
				adLayout.removeAllViews();
				adLayout = null;
			}

			super.onDestroy();
		}

		private void initAds(){
			adLayout = findViewById(R.id.ad_layout);
			// adView stays null when banners are off, so onDestroy skips it.
			if (DeviceUtils.isBannerEnabled()) {
				adView = AdManager.getInstance()
						.loadBanner(SettingsActivity.this,adLayout);
			}
			// giftView must be found before this runs, as onCreate does.
			if (!DeviceUtils.isGiftHidden()) {
				giftView.setVisibility(View.VISIBLE);
				GiftHelper.showGift(this, giftView);
			}
		}

		private void setupBackButton(){
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes with no enter animation and the menu_out exit animation.
					finish();
					overridePendingTransition(0, R.anim.menu_out);
				}
			});
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarqueeSettings.init(this, true);
		setContentView(R.layout.activity_settings);
		giftView = findViewById(R.id.setting_gifview);
		backButton = findViewById(R.id.menu_btn);
		sweepView = findViewById(R.id.sl_sweepView);
		// commitAllowingStateLoss does not throw if state was already saved, at the cost of the
		// change not being restored.
		getFragmentManager().beginTransaction().replace(R.id.fl_setting, new SettingsFragment()).commitAllowingStateLoss();
		setupBackButton();
		initAds();

		IntentFilter f = new IntentFilter();
		f.addAction("kx.music.equalizer.player.pro.gotoback");
		f.addAction("kx.music.equalizer.player.pro.playstatechanged");
		try {
			registerReceiver(navReceiver, f);
		} catch (Throwable e) {
			Logger.d("", "Error##" + e.getMessage());
		}
	}

	/**
	 * Keeps the adView reference, so onDestroy still destroys the banner after it is hidden.
	 */
	public void hideAdLayout() {
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
	}

	BroadcastReceiver navReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action==null) return;
			if (action.equals("kx.music.equalizer.player.pro.gotoback")){
				finish();
				overridePendingTransition(0, R.anim.menu_out);
			}else if (action.equals("kx.music.equalizer.player.pro.playstatechanged")){
				if (sweepView==null) return;
				// Reports not playing when the service instance is null.
				MarqueeHelper.updatePlayState(SettingsActivity.this, sweepView,
						MusicService.instance != null && MusicService.instance.isPlaying());
			}
		}
	};

}
