/*
 * Defines the key strings of the app's default SharedPreferences, so readers and writers share one
 * spelling. LockScreenActivity reads and listens for the two lock-screen keys.
 */
package kx.music.equalizer.player;

public class PrefKeys {
	/**
	 * ActionBar 指示器的位置
	 */
	public static final String MENU_VIEW_INDEX = "menu_view_index";

	/**
	 * 启用震动
	 */
	public static final String ENABLE_VIBRATION = "enable_Vibration";

	/**
	 * 启用耳机
	 */
	public static final String ENABLE_VIRTALIZER = "enable_Virtualizer";

	/**
	 * 播放视界效果
	 */
	public static final String DISPLAY_VISUALIZER = "disable_visualizer";

	/**
	 * 启用锁屏
	 */
	public static final String ENABLE_LOCKSCREEN = "enable_lockscreen";

	/**
	 * 启用摇一摇
	 */
	public static final String ENABLE_SHAKE = "enable_shake";

	/**
	 * 摇一摇强度
	 */
	public static final String SHAKE_THRESHOLD = "shake_threshold";

	/**
	 * 右滑返回
	 */
	public static final String SLIDE_RIGHT_TO_BACK = "slide_right_to_back";

	/**
	 * 显示提示
	 */
	public static final String ISSHOWTIPS1 = "isShowtip1";
	/**
	 * Same pattern as ISSHOWTIPS1, one flag per tip.
	 */
	public static final String ISSHOWTIPS2 = "isShowtip2";
	public static final String ISSHOWTIPS3 = "isShowtip3";
	public static final String ISSHOWTIPS4 = "isShowtip4";
	/**
	 * Key for an open counter.
	 */
	public static final String OPENTIMES = "opentimes";
	
	/**
	 * 锁屏相关
	 */
	public static final String LOCKSCREEN_INVERTED_COLOR = "lockscreen_inverted_color";
	/**
	 * LockScreenActivity reads this with a default of true, so album art is shown until the user
	 * turns it off.
	 */
	public static final String LOCKSCREEN_ALBUM = "lockscreen_album";
}
