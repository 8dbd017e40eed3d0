/*
 * Shows a full-screen music player above the keyguard, with a clock, the date, the track title and
 * artist, blurred album art and play, next and previous buttons. onCreate binds to the playback
 * service, and the connection callback fills the controls once the binder arrives. A broadcast
 * receiver tracks screen on and off, minute ticks, metadata changes, button refresh requests and
 * exit requests. The shared screenOn flag gates most refreshes. lastSongId lets a refresh reload
 * title and art only when the track differs from the one recorded earlier. Album art loads are
 * debounced through the handler, and onDestroy undoes the binding, the receiver, the preference
 * listener and any pending posts.
 */
package kx.music.equalizer.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.BlurTransformation;
import kx.music.equalizer.player.MediaUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.PlaybackController;
import kx.music.equalizer.player.util.ActivityStyleHelper;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.StatusBarHelper;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.view.SildingFinishLayout;

/**
 * Clicks drive the transport buttons. Touches on the unlock button vibrate only on ACTION_DOWN.
 * Preference changes restyle the text while the screen is shown.
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public class LockScreenActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView prevButton;
	private ImageView unlockButton;
	private TextView timeText;
	private TextView artistText;
	private TextView dayText;
	private TextView titleText;
	private TextView songTimeText;

	private Calendar calendar;
	// Read from the system 12/24-hour setting in onCreate.
	private boolean is24Hour;

	// Filled from the system long date format in onCreate, or the MM/dd/yyyy pattern if the system
	// returns null.
	DateFormat longDateFormat;
	DateFormat timeFormat;
	private Handler handler;
	// Null until onServiceConnected, and again after a disconnect or in onDestroy; every use here
	// checks for null first.
	private PlaybackController musicService = null;
	// Token returned by bindToService and handed back to unbindFromService in onDestroy.
	private MediaUtils.ServiceToken serviceBinding;
	// Track id last shown, or 0 when no service instance exists; written at screen-off and when a
	// metadata change finds a new id, then compared so the same track is not reloaded.
	private long lastSongId;
	private SimpleDateFormat weekdayFormat;
	// Starts false; set by the screen broadcasts and forced true in onResume; while false, tick,
	// metadata and button broadcasts and updateAlbumBackground do nothing.
	private boolean screenOn;
	private SildingFinishLayout slidingFinishLayout;
	private ImageView albumImage;
	private boolean invertedColor;

	private boolean showAlbum;

	private ImageView albumFaceImage;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in a PlaybackController proxy before refreshing;
			// updateAlbumBackground only loads art if onResume has already set screenOn.
			musicService = PlaybackController.MusicServiceStub.asInterface(service);
			updatePlayButton();
			updateSongInfo();
			updateAlbumBackground();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
	};

	// One shared instance, so removeCallbacks in updateAlbumBackground can cancel a load that is
	// still pending before posting a new one.
	private Runnable albumLoadTask=()->runAlbumLoad();

	// Combines stable layout, layout under both system bars and a hidden navigation bar. It adds
	// sticky immersive mode on API 19 and later, or low-profile mode below that, and applies the
	// flags only on API 11 and later. onWindowFocusChanged calls it again when focus returns.
	public void hideSystemUi() {
		int code = Build.VERSION.SDK_INT;
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (code >= Build.VERSION_CODES.KITKAT) {
			uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		if (code >= Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Show the lock screen above the keyguard and dismiss the keyguard.
	 * */
	@Override
	public void onAttachedToWindow() {
		// Passing the same value as both flags and mask turns on showing over the lock screen and
		// dismissing the keyguard.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	};

	BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Intents without an action are ignored.
			if (action == null)
				return;
			Logger.debug("", "##receive :" + action);
			switch (action) {
				case Intent.ACTION_TIME_TICK:
					if (screenOn)
						updateTime();
					break;
				case Intent.ACTION_SCREEN_OFF:
					screenOn = false;
					// Records the track playing at screen-off, so onResume can tell whether it
					// changed meanwhile.
					lastSongId = MusicService.instance != null ? MusicService.instance.getCurrentTrackId() : 0;
					break;
				case Intent.ACTION_SCREEN_ON:
					screenOn = true;
					break;
				// The play button is always refreshed, but title and art only when the id changed:
				// with lastSongId 12 and current 12 only the button updates; with current 15,
				// lastSongId becomes 15 and both reload.
				case "kx.music.equalizer.player.pro.metachanged":
					if (!screenOn)
						return;
					updatePlayButton();
					long songId = MusicService.instance != null ? MusicService.instance.getCurrentTrackId() : 0L;
					if (lastSongId != songId) {
						lastSongId = songId;
						updateSongInfo();
						updateAlbumBackground();
					}
					break;
				// Sent by this activity's next and previous handlers; any failure from the remote
				// isPlaying call is swallowed.
				case "kx.music.equalizer.player.pro.updateLockScreenButton":
					if (!screenOn)
						return;
					try {
						if (musicService != null && musicService.isPlaying())
							playButton.setImageResource(R.drawable.button_lock_pause);
						else
							playButton.setImageResource(R.drawable.button_lock_play);
					} catch (Throwable t) {}
					break;
				case "kx.music.equalizer.player.pro.exitlockscreen":
					// Finishes with no exit animation.
					finish();
					overridePendingTransition(0, 0);
					break;
			}
		}

	};

	// Registers for all six actions handled above; a failure is only logged, and onDestroy
	// unregisters the receiver.
	private void registerStatusReceiver() {
		IntentFilter statusIntentFilter = new IntentFilter();
		statusIntentFilter.addAction("kx.music.equalizer.player.pro.exitlockscreen");
		statusIntentFilter.addAction("kx.music.equalizer.player.pro.updateLockScreenButton");
		statusIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		statusIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		statusIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		statusIntentFilter.addAction("kx.music.equalizer.player.pro.metachanged");
		try {
			registerReceiver(statusReceiver, statusIntentFilter);
		} catch (Throwable t) {
			Logger.debug("", "Error##" + t.getMessage());
		}
	}

	// Does nothing while the screen is off. If album display is off, it shows the default
	// background. Otherwise it cancels any pending load and posts a new one 300 ms later, so
	// several quick skips end in one load for the last track. handler stays null until onCreate
	// creates it.
	private void updateAlbumBackground() {
		Logger.debug("", "##want to getBitmap");
		if (!screenOn) {
			return;
		}
		if (!showAlbum) {
			albumImage.setImageResource(R.drawable.lock_screen_bg);
			return;
		}
		if (handler != null) {
			handler.removeCallbacks(albumLoadTask);
			handler.postDelayed(albumLoadTask, 300);
		}
	}

	// Reads the album id from the bound service and turns it into an album-art URI. Glide loads
	// that URI into albumImage with lock_screen_bg as placeholder and error image, plus the crop
	// and blur options in the chain. OutOfMemoryError is an Error, not an Exception, so it needs
	// its own catch.
	private void loadAlbumBitmap() {
		try {
			PlaybackController playService = musicService;
			if (playService != null ) {
				String uri = MediaUtils.getAlbumArtUri(playService.getAlbumId()).toString();
				Glide.with(this).load(uri).placeholder(R.drawable.lock_screen_bg).error(R.drawable.lock_screen_bg)
						.centerCrop().apply(RequestOptions.bitmapTransform(new BlurTransformation(5))).circleCrop().into(albumImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Logger.debug("LockScreenActivity", "#getBitmap 内存溢出#" + e.getMessage());
		}
	}

	// Body of albumLoadTask, run on the handler after the 300 ms delay.
	private void runAlbumLoad() {
		Logger.debug("", "## real getBitmap...");
        loadAlbumBitmap();
	}

	// Takes a fresh Calendar each call. The time uses the system time format, and the date line is
	// the long date, a space and the weekday from pattern "E". The song info is refreshed on each
	// tick as well.
	private void updateTime() {
		calendar = Calendar.getInstance();
		String date;
		if (is24Hour) {
			timeText.setText(timeFormat.format(calendar.getTime()));
		} else {
			timeText.setText(timeFormat.format(calendar.getTime()));
		}
		date = longDateFormat.format(calendar.getTime()) + " "
				+ weekdayFormat.format(calendar.getTime());
		dayText.setText(date);
		updateSongInfo();
	}

	// Shows the pause icon while playing and the play icon otherwise; remote failures are
	// swallowed.
	private void updatePlayButton() {
		try {
			if ( musicService != null
					&& musicService.isPlaying()) {
				if (playButton != null)
					playButton.setImageResource(R.drawable.button_lock_pause);
			} else {
				playButton.setImageResource(R.drawable.button_lock_play);
			}
		} catch (Throwable t) {}
	}

	@Override
	public void onClick(View view) {
		// Toggles play and pause, then refreshes the icon at once instead of waiting for a
		// broadcast.
		if (view == playButton) {
			try {
				if (musicService != null) {
					if (musicService.isPlaying()) {
						musicService.pause();
					} else {
						musicService.play();
					}
					updatePlayButton();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		} else if (view == nextButton) {
			// Ignored while unbound. After the skip, the button is refreshed through the receiver
			// and an art reload is scheduled.
			if (musicService == null)
				return;
			try {
				musicService.next();
			} catch (Exception e) {
			}
			// Also update the lock screen itself.
			try {
				sendBroadcast(new Intent("kx.music.equalizer.player.pro.updateLockScreenButton"));
				updateAlbumBackground();
			} catch (Throwable t) {
				Logger.debug("", "Error##" + t.getMessage());
			}
		} else if (view == prevButton) {
			if (musicService == null)
				return;
			try {
				musicService.previous();
			} catch (Exception e) {
			}
			// Same refresh as for next, but without a surrounding catch.
			sendBroadcast(new Intent("kx.music.equalizer.player.pro.updateLockScreenButton"));
			updateAlbumBackground();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideSystemUi();
		ActivityStyleHelper.applyStyle(this);
		StatusBarHelper.setStatusBarColor(this, Color.TRANSPARENT);
		Logger.debug("", "##onCreate");
		try {
			setContentView(R.layout.lockscreen);
			// setSystemUiVisibility replaces the whole flag set, so this overrides the flags from
			// hideSystemUi until onWindowFocusChanged applies them again.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} catch (Throwable t) {
			Logger.debug("测试", "异常##"	+ this.getClass().getSimpleName() + "#" + "onCreate" + "#"	+ t.getMessage());
			finish();
		}

		playButton = (ImageView) findViewById(R.id.play_btn);
		nextButton = (ImageView) findViewById(R.id.next_btn);
		prevButton = (ImageView) findViewById(R.id.pre_btn);
		unlockButton = (ImageView) findViewById(R.id.unlock_btn);
		albumImage = (ImageView) findViewById(R.id.album_img);
		albumFaceImage = findViewById(R.id.album_img_face);
		timeText = (TextView) findViewById(R.id.time);
		titleText = (TextView) findViewById(R.id.title);
		dayText = (TextView) findViewById(R.id.day);
		songTimeText = (TextView) findViewById(R.id.songtime);
		artistText = (TextView) findViewById(R.id.artist);
		slidingFinishLayout = (SildingFinishLayout) findViewById(R.id.lockscreen_sfl);
		try {
			playButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			prevButton.setOnClickListener(this);
			unlockButton.setImageResource(R.drawable.lock_screen_tips);
			
			// Sliding the layout away finishes the activity.
			slidingFinishLayout.setOnSildingFinishListener(new SlideFinishHandler());

			// Reads the initial styling choices, then registers the listener so later changes
			// apply while shown; onDestroy unregisters it.
			invertedColor = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lockscreen_inverted_color", false);
			showAlbum = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lockscreen_album", true);
			PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
			albumFaceImage.setVisibility(View.VISIBLE);
			albumImage.setVisibility(View.VISIBLE);
			// Inverted mode uses black text for all five labels; the default is white.
			if (invertedColor) {
				timeText.setTextColor(Color.BLACK);
				dayText.setTextColor(Color.BLACK);
				titleText.setTextColor(Color.BLACK);
				artistText.setTextColor(Color.BLACK);
				songTimeText.setTextColor(Color.BLACK);
			} else {
				timeText.setTextColor(Color.WHITE);
				dayText.setTextColor(Color.WHITE);
				titleText.setTextColor(Color.WHITE);
				artistText.setTextColor(Color.WHITE);
				songTimeText.setTextColor(Color.WHITE);
			}
		} catch (Throwable t) {
			Logger.debug("", "Error##" + t.getMessage());
		}
		try {
			// Created here on the main thread; updateAlbumBackground skips posting while it is
			// still null.
			handler = new Handler();
			// Binding is asynchronous; the controls fill in when onServiceConnected runs.
			serviceBinding = MediaUtils.bindToService(this, serviceConnection);
			// The cast assumes the lock_screen_tips drawable set above is an AnimationDrawable; a
			// failed cast is caught and logged.
			AnimationDrawable animationDrawable = (AnimationDrawable) unlockButton
					.getDrawable();
			animationDrawable.start();
		} catch (Throwable t) {
			Logger.debug("", "Error##" + t.getMessage());
		}
		try {
			// These formats follow the user's locale and 12/24-hour setting.
			longDateFormat = android.text.format.DateFormat.getLongDateFormat(this);
			timeFormat = android.text.format.DateFormat.getTimeFormat(this);
			if(longDateFormat==null) {
				longDateFormat=new SimpleDateFormat("MM/dd/yyyy");
			}
			is24Hour = android.text.format.DateFormat.is24HourFormat(this);
			weekdayFormat = new SimpleDateFormat("E");
		} catch (Throwable t) {
			Logger.debug("", "Error##" + t.getMessage());
		}
		// Registered last, once the views and formats that the handlers use exist.
		registerStatusReceiver();
	}

	@Override
	protected void onDestroy() {
		// Clears the service reference first, then unbinds, unregisters the receiver and listener,
		// and drops every pending handler post, including a queued album load.
		musicService = null;
		MediaUtils.unbindFromService(serviceBinding);
		unregisterReceiver(statusReceiver);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed, so neither one closes the lock screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// When screenOn is false, as on first start or after a screen-off broadcast, the
			// screen is treated as on: the time is refreshed and the current track id is compared
			// with lastSongId.
			if (!screenOn) {
				Logger.debug("", "##onResume 必须保证开屏");
				// This means that we are starting with the screen off.
				screenOn = true;
				updateTime();
				long songId = MusicService.instance == null ? 0L : MusicService.instance.getCurrentTrackId();
				if (songId != lastSongId) {
					// The song changed while the screen was off.
					lastSongId = songId;
					updateSongInfo();
					updateAlbumBackground();

				}
			}
		} catch (Throwable t) {
			Logger.debug("", "Error##" + t.getMessage());
			finish();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
		if ("lockscreen_inverted_color".equals(key)) {
			invertedColor = prefs2.getBoolean("lockscreen_inverted_color", false);
			if (invertedColor) {
				timeText.setTextColor(Color.BLACK);
				dayText.setTextColor(Color.BLACK);
				titleText.setTextColor(Color.BLACK);
				artistText.setTextColor(Color.BLACK);
				songTimeText.setTextColor(Color.BLACK);
			} else {
				timeText.setTextColor(Color.WHITE);
				dayText.setTextColor(Color.WHITE);
				titleText.setTextColor(Color.WHITE);
				artistText.setTextColor(Color.WHITE);
				songTimeText.setTextColor(Color.WHITE);
			}
		} else if ("lockscreen_album".equals(key)) {
			showAlbum = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lockscreen_album", true);
			albumFaceImage.setVisibility(View.VISIBLE);
			albumImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ( v == unlockButton ) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate when the users touch it.
				long[] patt = {
						30, 10
				};
				vibrator.vibrate(patt, -1);
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUi();
		}
	}

	// Reads title and artist from the static service instance rather than the binder, and leaves
	// the text unchanged when no instance exists.
	public void updateSongInfo() {
		try {
			if (MusicService.instance != null) {
				titleText.setText(MusicService.instance.getTrackTitle());
				artistText.setText(MusicService.instance.getArtistName());
			}
		} catch (Exception e) {
			Logger.debug("测试","异常--" + this.getClass().getSimpleName()+" "+ e.getMessage());
		} catch (OutOfMemoryError e) {
			Logger.debug("测试","异常--" + this.getClass().getSimpleName()+" "+ e.getMessage());
		}
	}

	// Both slide callbacks finish the activity.
	private final class SlideFinishHandler implements SildingFinishLayout.SlideFinishListener {

		@Override
		public void onSlideFinished() {
			finish();
		}

		@Override
		public void onSlideEnd() {
			LockScreenActivity.this.finish();
		}
	}

}
