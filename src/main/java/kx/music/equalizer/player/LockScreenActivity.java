/*
 * Shows a full-screen lock screen with the clock, the date and the current track of a bound
 * playback service, plus play/pause, next and previous controls. The layout is a three-page
 * ViewPager: the middle page holds the controls, swiping to page 0 finishes the activity, and
 * swiping to page 2 opens MainActivity and then finishes. onServiceConnected starts
 * UIUpdateTimeTask, which reposts itself every second on uiHandler until onPause or a page change
 * removes it. A broadcast receiver and a preference listener, both released in onDestroy, close
 * the screen, refresh the play icon, and switch text color or album art while the screen is
 * showing.
 */
package kx.music.equalizer.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kx.music.equalizer.player.util.StatusBarHelper;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class LockScreenActivity extends Activity implements View.OnClickListener,View.OnTouchListener,SharedPreferences.OnSharedPreferenceChangeListener{

	// All of these views are looked up on the middle page (index 1) in onCreate.
	private TextView time_tv,day_tv,songtitle_tv,songtime_tv,artist_tv;
	private InterstitialAd interstitial;
	private ImageView play_btn,next_btn,pre_btn,unlock_btn,album_img,album_img_face;
	// Token from MediaUtils.bindToService; onDestroy hands it back to unbindFromService.
	private MediaUtils.ServiceToken mToken;
	// Cached preference values; onSharedPreferenceChanged updates them, and misShowAlbum also
	// decides in setMusicInfo whether artwork is shown.
	private boolean misInvertColor,misShowAlbum;
	// Holds the last page index reported by onPageSelected; -1 means no page change has been
	// recorded.
	private int finishWhat = -1;
	// Null until onServiceConnected, and set back to null on disconnect and in onDestroy; most
	// callers check it before use.
	private PlaybackController mService;
	// Read from the system 12/24-hour setting in onCreate.
	boolean is24;//判定是否24小时
	// Uses pattern "E", the short weekday name, which is appended after the long date on day_tv.
	private SimpleDateFormat formatter; 
	private Calendar cal; 	//定义日历
	DateFormat dfdate,dftime;//日期器
	private ServiceConnection osc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			// asInterface turns the raw binder into the PlaybackController interface used by every
			// control and display call.
			mService = PlaybackController.MusicServiceStub.asInterface(obj);
			setPauseButtonImage();
			setMusicInfo();
			// The first tick comes 100 ms after connecting; onResume posts the same task only when
			// the service is already connected.
			uiHandler.postDelayed(UIUpdateTimeTask, 100);
		}
		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
			
		}
	};
	
	
	//延迟更新UI界面	
	private Runnable UIUpdateTimeTask = new Runnable(){	
		
		// Reposts itself every second until removeCallbacks is called in onPause or
		// onPageSelected.
		public void run() {		
			//时间
			cal=Calendar.getInstance();
			
			//检查24小时或12小时
			if (is24) {
				time_tv.setText(dftime.format(cal.getTime()));
			}else {
				time_tv.setText(dftime.format(cal.getTime()));//待修改AM PM
			}
			// Shows the locale's long date, a space, then the short weekday name from formatter.
			day_tv.setText(dfdate.format(cal.getTime())+" "+formatter.format(cal.getTime())); 
			
			// Each tick also refreshes the progress text, title, artist and artwork.
			setMusicInfo();			
			// Reposting the same Runnable object makes the task periodic, and removeCallbacks with
			// that object is what stops it.
			uiHandler.postDelayed(UIUpdateTimeTask, 1000);
		}
	};
	
	  // Created in onCreate on the main thread, so UIUpdateTimeTask runs on the UI thread and may
	  // touch views.
	  private Handler uiHandler;
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideNavigationBar();

		// Tablets are turned to landscape only when they are currently portrait; every other
		// device is locked to portrait.
		if (isTablet(this)) {
	         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		StatusBarHelper.setStatusBarColor(this, Color.TRANSPARENT);
		
		setContentView(R.layout.lockscreen_pager);	
		   
		   viewPager=(ViewPager) findViewById(R.id.vPager);  
	       LayoutInflater inflater=getLayoutInflater();  
	       pageViews=new ArrayList<View>();  
		   // The list order fixes the page indexes that onPageSelected tests: 0 is the left exit
		   // page, 1 holds the controls, 2 is the right page.
		   pageViews.add(inflater.inflate(R.layout.lockscreen_left, null));
		   pageViews.add(inflater.inflate(R.layout.lockscreen_main, null)); 
	       pageViews.add(inflater.inflate(R.layout.lockscreen_right, null));
	      		   
             
           viewPager.setAdapter(new MyViewPagerAdapter(pageViews));
           // Opens on the middle page so the user can swipe in either direction.
           viewPager.setCurrentItem(1);
           viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
           
           ImageView leftimg = (ImageView)pageViews.get(0).findViewById(R.id.img);
           ImageView rigthimg = (ImageView)pageViews.get(2).findViewById(R.id.img);
           
           // These casts assume each side page's img view holds an AnimationDrawable; any other
           // drawable throws ClassCastException here.
           AnimationDrawable animationLeft = (AnimationDrawable) leftimg.getDrawable();
           AnimationDrawable animationRight = (AnimationDrawable) rigthimg.getDrawable();
                
           
           animationLeft.start();
           animationRight.start();
		
		play_btn = (ImageView)pageViews.get(1).findViewById(R.id.play_btn);
		next_btn = (ImageView)pageViews.get(1).findViewById(R.id.next_btn);
		pre_btn = (ImageView)pageViews.get(1).findViewById(R.id.pre_btn);
		unlock_btn = (ImageView)pageViews.get(1).findViewById(R.id.unlock_btn);
		album_img = (ImageView)pageViews.get(1).findViewById(R.id.album_img);
		album_img_face = (ImageView)pageViews.get(1).findViewById(R.id.album_img_face);

		
		time_tv = (TextView)pageViews.get(1).findViewById(R.id.time);
		songtitle_tv = (TextView)pageViews.get(1).findViewById(R.id.title);
		day_tv = (TextView)pageViews.get(1).findViewById(R.id.day);
		songtime_tv = (TextView)pageViews.get(1).findViewById(R.id.songtime);
		artist_tv = (TextView)pageViews.get(1).findViewById(R.id.artist);
		
		play_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		pre_btn.setOnClickListener(this);
		unlock_btn.setOnClickListener(this);
		// The touch listener only vibrates and returns false, so the click still reaches onClick.
		unlock_btn.setOnTouchListener(this);
		
		unlock_btn.setImageResource(R.drawable.lock_screen_tips);
		
		// The tips drawable set just above is started as a frame animation.
		AnimationDrawable mPeakThreeAnimation =(AnimationDrawable) unlock_btn.getDrawable();  
		mPeakThreeAnimation.start();
		
		uiHandler = new Handler();
		
		dfdate = android.text.format.DateFormat.getLongDateFormat(this);
		dftime = android.text.format.DateFormat.getTimeFormat(this);//得到时间表示法
		mToken = MediaUtils.bindToService(this, osc);
		// Falls back to a fixed month/day/year pattern if the system gives no long date format.
		if (dfdate == null) {
	    	dfdate = new SimpleDateFormat("MM/dd/yyyy");
	    }
		
		
		is24 = android.text.format.DateFormat.is24HourFormat(this);//是否是24小时制
		formatter = new SimpleDateFormat("E");  
		
		
		// Defaults are no inversion (white text) and album art shown.
		misInvertColor = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PrefKeys.LOCKSCREEN_INVERTED_COLOR, false);
		misShowAlbum =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PrefKeys.LOCKSCREEN_ALBUM, true);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		
		// This only sets the starting visibility; setMusicInfo later hides the art whenever no
		// bitmap is found.
		if (misShowAlbum) {
			album_img_face.setVisibility(View.VISIBLE);
			album_img.setVisibility(View.VISIBLE);
		} else {
			album_img_face.setVisibility(View.GONE);
			album_img.setVisibility(View.GONE);
		}
		
		if (misInvertColor) {
			time_tv.setTextColor(Color.BLACK);
			day_tv.setTextColor(Color.BLACK);
			songtitle_tv.setTextColor(Color.BLACK);
			artist_tv.setTextColor(Color.BLACK);
			songtime_tv.setTextColor(Color.BLACK);
		}else {
			time_tv.setTextColor(Color.WHITE);
			day_tv.setTextColor(Color.WHITE);
			songtitle_tv.setTextColor(Color.WHITE);
			artist_tv.setTextColor(Color.WHITE);
			songtime_tv.setTextColor(Color.WHITE);
		}
		
	
		
		// Paired with unregisterReceiver in onDestroy.
		buildUpdateViewBroadcastReceiver();	
	   
	}
	
	 //平板检测
    public static boolean isTablet(Context context) {
        // The screen size bits are masked out of screenLayout; the size constants rise from SMALL
        // to XLARGE, so both LARGE and XLARGE count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	@Override
	public void onClick(View v) {
		if (v == play_btn) {
			try {
				if(mService != null){
					// Toggles playback from the service's current state, then refreshes the icon
					// to match.
					if(mService.isPlaying()){
						mService.pause();
					}
					else{
						mService.play();
					}
					setPauseButtonImage();
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
			
		}else if(v == next_btn){
			if(mService != null){
				try {
					mService.next();
				} catch (RemoteException e) {
					
				}
				// The activity's own receiver handles this action by reading isPlaying again and
				// updating the play icon.
				sendBroadcast(new Intent("kx.music.equalizer.player.pro.updateLockScreenButton"));
			}
		}else if(v == pre_btn){
			if(mService != null){
				try {
					mService.previous();
				} catch (RemoteException e) {
					
				}
				sendBroadcast(new Intent("kx.music.equalizer.player.pro.updateLockScreenButton"));
			}
		}
	}
	
	// Shows the pause icon only when a connected service reports playing, and the play icon
	// otherwise.
	private void setPauseButtonImage() {
		try{
			if (mService != null && mService.isPlaying()) {
				play_btn.setImageResource(R.drawable.button_lock_pause);
			} else {
				play_btn.setImageResource(R.drawable.button_lock_play);
			}
			
		}catch (RemoteException ex) {		
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a service the tick is left for onServiceConnected to start.
		if(mService != null){
			uiHandler.postDelayed(UIUpdateTimeTask, 100);	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the periodic refresh while the activity is not in the foreground.
		uiHandler.removeCallbacks(UIUpdateTimeTask);		      
	}
	

	@Override
	protected void onDestroy() {
        // Clears the service reference before unbinding, then releases the receiver and the
        // preference listener registered in onCreate.
        mService = null;
        MediaUtils.unbindFromService(mToken);
        unregisterReceiver(mUpdateLockScreenViewReciever);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        finishWhat = -1;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == unlock_btn) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
				// Per Vibrator.vibrate, the first value is the wait and the second the on time, so
				// this is a single 10 ms buzz after 30 ms; -1 means no repeat.
				long[] pattern={30,10};   // 停止 开启
				vibrator.vibrate(pattern, -1);  
			} 
		}
		// Returning false leaves the event unconsumed, so click handling still happens.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are consumed, so neither key can leave the lock screen.
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
	    }
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
		
	// Fills the progress, title, artist and artwork from the service; any exception, including a
	// null mService, is swallowed and leaves the views as they were.
	public void setMusicInfo() {
		 
		//歌曲进度
		try {
			 long leftSecond = mService.position();
			 
			 // position and duration are divided by 1000 before formatDuration; for example 65000
			 // and 200000 give formatDuration(65) + "/" + formatDuration(200), while a negative
			 // position shows "--:--".
			 if (leftSecond >= 0) {
				 songtime_tv.setText(MediaUtils.formatDuration(this, leftSecond / 1000) + "/"
						 +MediaUtils.formatDuration(this, mService.duration() / 1000));
			}else {
				songtime_tv.setText("--:--");
			}
			 
			 songtitle_tv.setText(mService.getTrackName());
			 artist_tv.setText(mService.getArtistName());
			 
			 Bitmap b=MediaUtils.getArtwork(this, mService.getAudioId(),mService.getAlbumId(), false) ;
			 // Artwork is shown only when a bitmap was found and the album preference is on;
			 // otherwise both album views are hidden.
			 if(b!=null&misShowAlbum){
				album_img.setImageBitmap(b);
				album_img_face.setVisibility(View.VISIBLE);
				album_img.setVisibility(View.VISIBLE);
			 }else {
				album_img_face.setVisibility(View.GONE);
				album_img.setVisibility(View.GONE);
			 }

		} catch (Exception e) {

		}	
		
	}
	
	
	//注册退出锁屏和更新播放按钮的广播接收器
	private void buildUpdateViewBroadcastReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("kx.music.equalizer.player.pro.exitlockscreen");
		f.addAction("kx.music.equalizer.player.pro.updateLockScreenButton");
        // The exit action finishes this activity, and the update action refreshes the play icon.
        registerReceiver(mUpdateLockScreenViewReciever, f);
	}

	BroadcastReceiver mUpdateLockScreenViewReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("kx.music.equalizer.player.pro.exitlockscreen")) {
				finish();
            } else if (action.equals("kx.music.equalizer.player.pro.updateLockScreenButton")) {
                try {
					if(mService.isPlaying()){
					     play_btn.setImageResource(R.drawable.button_lock_pause); 
				    }
					else{
						 play_btn.setImageResource(R.drawable.button_lock_play); 
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
    };
    
    private ArrayList<View> pageViews;  
    private ViewPager viewPager;  
    
	// Serves the three prebuilt page views; each view object doubles as its page key.
	class MyViewPagerAdapter extends PagerAdapter{  
        private List<View> mListViews;  
          
        public MyViewPagerAdapter(List<View> mListViews) {  
            this.mListViews = mListViews;     
        }      
          
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object)   {                   
            // Detaches the view but keeps it in the list, so instantiateItem can attach it again.
            container.removeView(mListViews.get(position));     
        }  
      
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {              
            // Returns the view itself as the key, which is why isViewFromObject compares by
            // identity.
            container.addView(mListViews.get(position), 0);        
            return mListViews.get(position);
        }  
          
        @Override  
        public int getCount() {                
            return  mListViews.size();
        }  
          
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {    
            return arg0==arg1;  
        }  
    }
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			
			finishWhat = arg0;
			// Both side pages stop the clock tick first; a loaded interstitial is shown instead of
			// leaving, otherwise page 0 finishes and page 2 opens MainActivity before finishing.
			if (arg0 == 0) {
				uiHandler.removeCallbacks(UIUpdateTimeTask);
				if(interstitial != null && interstitial.isLoaded()){
					interstitial.show();
				}else{

					finish();
				}
			}else if (arg0 == 2) {
				uiHandler.removeCallbacks(UIUpdateTimeTask);
				if(interstitial != null && interstitial.isLoaded()){
					interstitial.show();
				}else{
					//调出主界面
					if (isTablet(LockScreenActivity.this)) {
					     Intent intent=new Intent(LockScreenActivity.this,MainActivity.class);
					     // With SINGLE_TOP, an existing MainActivity at the top of the stack is
					     // reused instead of a new one being created.
					     intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					     startActivity(intent);
					}
					else{
						Intent intent=new Intent(LockScreenActivity.this,MainActivity.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    startActivity(intent);
					}
					finish();
				}
			}
		}
		
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// Only the two lock-screen keys are handled here; they get the same color and visibility
		// rules and defaults as onCreate.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (PrefKeys.LOCKSCREEN_INVERTED_COLOR.equals(key)) {
			misInvertColor = settings.getBoolean(PrefKeys.LOCKSCREEN_INVERTED_COLOR, false);
			if (misInvertColor) {
				time_tv.setTextColor(Color.BLACK);
				day_tv.setTextColor(Color.BLACK);
				songtitle_tv.setTextColor(Color.BLACK);
				artist_tv.setTextColor(Color.BLACK);
				songtime_tv.setTextColor(Color.BLACK);
			}else {
				time_tv.setTextColor(Color.WHITE);
				day_tv.setTextColor(Color.WHITE);
				songtitle_tv.setTextColor(Color.WHITE);
				artist_tv.setTextColor(Color.WHITE);
				songtime_tv.setTextColor(Color.WHITE);
			}
		}else if (PrefKeys.LOCKSCREEN_ALBUM.equals(key)) {
			misShowAlbum = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PrefKeys.LOCKSCREEN_ALBUM, true);
			if (misShowAlbum) {
				album_img_face.setVisibility(View.VISIBLE);
				album_img.setVisibility(View.VISIBLE);
			} else {
				album_img_face.setVisibility(View.GONE);
				album_img.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the hidden-navigation flags each time the window regains focus.
		if (hasFocus) {
			hideNavigationBar();
		}
	}

	public void hideNavigationBar() {
		// Lays content out behind the system bars and hides the navigation bar.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Sticky immersive mode exists from API 19; older versions fall back to low-profile
        // (dimmed) bars.
        if (Build.VERSION.SDK_INT >= 19) {
            uiFlags |=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // setSystemUiVisibility exists only from API 11, so older devices keep their default bars.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }	
}
