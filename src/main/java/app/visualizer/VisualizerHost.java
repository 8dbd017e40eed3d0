/*
 * Hosts an audio visualizer inside a container of an existing layout. It switches between an
 * OpenGL renderer, used for indices below the length of visualizerNames, and a VisualizerView that
 * VisualizerModes styles for the four indices after those. The constructor binds the views, reads
 * the saved index and initialises the libraries, then either attaches a visualizer or asks for
 * RECORD_AUDIO. Most UI work is posted to a main-looper Handler, and each post first removes
 * pending messages of the same code, so repeated requests collapse into one. Button clicks move
 * currentIndex cyclically through MODE_COUNT modes, and a rebuild follows through MSG_RELOAD.
 * saveState persists the index, and destroy clears the queued messages and releases the renderer,
 * the loader and the view.
 */
package app.visualizer;

import app.musicplayer.support.BannerAds;
import app.musicplayer.support.PermissionHelper;
import kx.music.equalizer.player.util.Logger;
import utils.ContextUtil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import com.fenvaro.visualizerlib.eq.EqVisualizerActivity;
import com.fenvaro.visualizerlib.eq.VisualizerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import res.DialogStrings;
import res.ResourceIds;
import engine.MediaSessionManager;
import engine.VisualizerLoader;
import render.HostCallback;
import render.VisualizerRenderer;

/**
 * Hosts the visualizer inside an existing layout and switches between the
 * OpenGL visualizers and the view based ones.
 */
public class VisualizerHost implements View.OnClickListener, HostCallback {

	/**
	 * Notified from the MSG_READY case, after every current visualizer object has been released.
	 */
	public interface ReadyListener {
		void onReady();
	}

	public interface VisualizerCallback {
	}

	/**
	 * Milliseconds between a reload and hiding the controls through MSG_HIDE_CONTROLS.
	 */
	public static final int HIDE_DELAY_MS = 160;
	/**
	 * Counts OpenGL names plus four view-based styles; with 8 names, indices 0–7 are OpenGL, 8–11
	 * are styles and MODE_COUNT is 12. It is computed once at class load, so replacing the
	 * visualizerNames array later does not change it.
	 */
	public static final int MODE_COUNT = MediaSessionManager.getInstance().visualizerNames.length + 4;
	/**
	 * Every permission check and request iterates over this array.
	 */
	public static final String[] REQUIRED_PERMISSIONS = new String[] {
		Manifest.permission.RECORD_AUDIO
	};

	/**
	 * Message codes run 1 to 10, and destroy clears them by looping from MSG_RELOAD up to 11. A
	 * new code must stay below 11, or that loop must be widened.
	 */
	private static final int MSG_RELOAD = 1;
	private static final int MSG_APPLY_INDEX = 2;
	private static final int MSG_READY = 3;
	private static final int MSG_ATTACH = 4;
	private static final int MSG_HIDE_TOGGLE = 5;
	private static final int MSG_ENSURE_RENDERER = 6;
	private static final int MSG_HIDE_CONTROLS = 7;
	private static final int MSG_OPEN_EQ = 8;
	private static final int MSG_RELOAD_NOW = 9;
	private static final int MSG_HIDE_VISUALIZER_DELAYED = 10;

	/**
	 * Stores the selected index under "visualizer_lib_eq_visualizer_index". The constructor reads
	 * it, onActivityResult rereads it after the equalizer screen returns, and saveState writes it.
	 */
	private SharedPreferences prefs;
    /**
     * Set to true on each path that finds every required permission granted.
     */
    private boolean permissionGranted = false;
	/**
	 * Held weakly so the host does not keep the activity alive. get() is dereferenced directly in
	 * most methods, so the host may be used only while the activity exists.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * When true, a missing permission found during construction triggers an immediate request with
	 * code 300.
	 */
	private boolean autoStart = true;

	private RelativeLayout container;
	private ImageView musicIndicator;
	private View musicLabel;
	private View controls;
	private ImageView toggleButton;
	/**
	 * Valid values are 0..MODE_COUNT-1. isValidIndex decides whether an index selects the OpenGL
	 * renderer or a VisualizerView style.
	 */
	private int currentIndex = 0;
	private com.fenvaro.visualizerlib.eq.VisualizerView visualizerView;
	/**
	 * Also cast to View to add it to or remove it from the container, so at most one renderer is
	 * attached at a time.
	 */
	private VisualizerRenderer renderer;
	/**
	 * Created only for renderers whose requiredDataType is non-zero. It is stopped and nulled
	 * whenever the renderer is torn down.
	 */
	private VisualizerLoader loader;
	/**
	 * Guards applyIndex against re-entry. applyIndex clears it on entry and sets it back at the
	 * end.
	 */
	private boolean ready = true;
	/**
	 * Records whether onActivityPause was already sent, so releaseRendererView pauses the renderer
	 * only once.
	 */
	private boolean paused;

	private ReadyListener readyListener;

	/**
	 * Runs on the main looper, so every queued view change happens on the UI thread. destroy nulls
	 * it, which is why each post checks it first.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

                case MSG_RELOAD:
                    reload();
					break;

				case MSG_APPLY_INDEX:
					// Clamps an index outside the OpenGL range to 0 before applying it, so a
					// view-based mode falls back to the first OpenGL visualizer here.
					if (getCurrentIndex(VisualizerHost.this) >= MediaSessionManager.getInstance().visualizerNames.length) {
						setCurrentIndex(VisualizerHost.this, 0);
					}
					applyIndexFor(VisualizerHost.this, getCurrentIndex(VisualizerHost.this));
					break;

				case MSG_READY:
					// Releases the renderer, loader and view before notifying the listener.
					releaseViewsFor(VisualizerHost.this);
					if (getReadyListener(VisualizerHost.this) != null) {
						getReadyListener(VisualizerHost.this).onReady();
					}
                    break;

				case MSG_ATTACH:
					attachVisualizerFor(VisualizerHost.this);
					break;

				case MSG_HIDE_TOGGLE:
					if (getToggleButton(VisualizerHost.this) != null) {
						getToggleButton(VisualizerHost.this).setVisibility(View.INVISIBLE);
					}
					break;

                case MSG_ENSURE_RENDERER:

					// Tears down the renderer and loader, then shows the view-based visualizer
					// through refreshVisualizer.
					if (getRenderer(VisualizerHost.this) != null) {
						getContainer(VisualizerHost.this).removeView((View) getRenderer(VisualizerHost.this));
						getRenderer(VisualizerHost.this).release();
						setRenderer(VisualizerHost.this,null);
                    }
					if (getLoader(VisualizerHost.this) != null) {
						getLoader(VisualizerHost.this).stop();
						setLoader(VisualizerHost.this,null);
                    }

					refreshVisualizer();
                    break;

				case MSG_HIDE_CONTROLS:
					if (getControls(VisualizerHost.this) != null) {
						getControls(VisualizerHost.this).setVisibility(View.GONE);
					}
					break;

                case MSG_OPEN_EQ:
					// Deactivates and releases all three visualizer objects before launching the
					// equalizer screen, so nothing keeps rendering behind it. Request code 512 is
					// matched in onActivityResult, which rereads the saved index and reloads.
					if (getRenderer(VisualizerHost.this) != null) {
						getContainer(VisualizerHost.this).removeView((View) getRenderer(VisualizerHost.this));
						getRenderer(VisualizerHost.this).release();
						setRenderer(VisualizerHost.this,null);
                    }
					if (getLoader(VisualizerHost.this) != null) {
						getLoader(VisualizerHost.this).setActive(false);
						getLoader(VisualizerHost.this).stop();
						setLoader(VisualizerHost.this,null);
                    }
					if (getVisualizerView(VisualizerHost.this) != null) {
						getVisualizerView(VisualizerHost.this).reset();
						getContainer(VisualizerHost.this).removeView(getVisualizerView(VisualizerHost.this));
						getVisualizerView(VisualizerHost.this).release();
						setVisualizerView(VisualizerHost.this,null);
                    }
					getCallback(VisualizerHost.this);
					// Passes the current index as the "eq_visualizer_index" extra.
					Intent openEqIntent = new Intent((Context) getActivityRef(VisualizerHost.this).get(), EqVisualizerActivity.class);
					openEqIntent.putExtra("eq_visualizer_index", getCurrentIndex(VisualizerHost.this));
					((Activity) getActivityRef(VisualizerHost.this).get()).startActivityForResult(openEqIntent,512);
					break;

                case MSG_RELOAD_NOW:
					reloadNow();
                    break;

                case MSG_HIDE_VISUALIZER_DELAYED:
					hideVisualizer();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Required by HostCallback; the body is empty.
     */
    @Override
    public void onStateChanged() {

    }

	/** Attach to a full Activity that already contains the visualizer layout. */
	public VisualizerHost(Activity activity) {
		// Views are bound and the saved index is read before setupVisualizer, because
		// attachVisualizer adds to the container and chooses its mode from currentIndex.
		this.activityRef = new WeakReference<>(activity);
        bindViews(activityRef.get(), false);
		prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
		currentIndex = prefs.getInt("visualizer_lib_eq_visualizer_index", 0);
        setupVisualizer();
    }
    /**
     * Accepts either an Activity or a root View and throws for any other type. Only when hasEq is
     * true are the music indicator and label bound; the constructor passes false, so
     * updateMusicIndicator returns early.
     */
    private void bindViews(Object obj, boolean hasEq) {
		if (obj instanceof Activity) {
			Activity activity = (Activity) obj;
            if (hasEq) {
				musicIndicator = (ImageView) activity.findViewById(ResourceIds.musicIndicator);
				musicIndicator.setOnClickListener(this);
                musicLabel = activity.findViewById(ResourceIds.musicLabel);
            }
			toggleButton = (ImageView) activity.findViewById(ResourceIds.toggleButton);
			toggleButton.setOnClickListener(this);
			activity.findViewById(ResourceIds.previousButton).setOnClickListener(this);
			activity.findViewById(ResourceIds.nextButton).setOnClickListener(this);
			activity.findViewById(ResourceIds.touchArea).setOnClickListener(this);
			controls = activity.findViewById(ResourceIds.controls);
			container = (RelativeLayout) activity.findViewById(ResourceIds.container);
		} else if (obj instanceof View) {
			View root = (View) obj;
            if (hasEq) {
				musicIndicator = (ImageView) root.findViewById(ResourceIds.musicIndicator);
				musicIndicator.setOnClickListener(this);
                musicLabel = root.findViewById(ResourceIds.musicLabel);
            }
			toggleButton = (ImageView) root.findViewById(ResourceIds.toggleButton);
			toggleButton.setOnClickListener(this);
			root.findViewById(ResourceIds.previousButton).setOnClickListener(this);
			root.findViewById(ResourceIds.nextButton).setOnClickListener(this);
			root.findViewById(ResourceIds.touchArea).setOnClickListener(this);
			controls = root.findViewById(ResourceIds.controls);
			container = (RelativeLayout) root.findViewById(ResourceIds.container);
        } else {
            throw new IllegalArgumentException("Object must be Activity or View !");
        }


    }
    /**
     * 初始化可视化库并按权限显示
     */
    private void setupVisualizer() {
		// Routes the hardware volume keys to the music stream. MediaSessionManager is initialised
		// before initVisualizerLib and the permission check, which both rely on it.
		activityRef.get().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		MediaSessionManager.getInstance().init(activityRef.get().getApplication());
        initVisualizerLib();


        checkAndDisplayByPermission(activityRef.get(), REQUIRED_PERMISSIONS);

    }
    /**
     * 检查并申请权限
     */
        private void checkAndDisplayByPermission(Activity activity, String[] permissions) {
		// When the permission is already granted, a visualizer is attached at once. Otherwise
		// request code 300 is sent, and its result reaches handlePermissionResult, which rebuilds
		// through showControls and MSG_RELOAD.
		if (hasPermissions(activity, permissions)) {
			attachVisualizer();
        } else {
			if (autoStart) {
				requestPermissions(activityRef.get(), permissions, 300);

			}
		}

	}

	/**
	 * Chooses the OpenGL renderer for indices in range and a styled VisualizerView for the rest,
	 * then adds the chosen one to the container.
	 */
	private void attachVisualizer() {
		if (isValidIndex(currentIndex)) {
			startOpenGlRenderer();
			container.addView((View) renderer);
		} else {
			createVisualizerView();
			container.addView(visualizerView);
		}
	}

	/**
	 * With 8 names, index 7 gives true and index 8 gives false, which selects the first view
	 * style.
	 */
	private boolean isValidIndex(int index) {
		return index >= 0 && index < MediaSessionManager.getInstance().visualizerNames.length;
	}

    public void hideVisualizer() {
		// Shows the controls and tears down every visualizer object.
		controls.setVisibility(View.VISIBLE);
        releaseViews();
    }

    /**
     * Posts MSG_READY 16 ms later. Removing a pending one first means several quick calls notify
     * the listener only once.
     */
    public void setReadyListener(ReadyListener listener) {
		readyListener = listener;
		controls.setVisibility(View.VISIBLE);
		if (handler != null) {
			handler.removeMessages(MSG_READY);
			handler.sendEmptyMessageDelayed(MSG_READY, 16);
		}
    }

    public void onActivityResult(int requestCode) {
		// Code 512 returns from the equalizer screen. Code 302 returns from the app settings
		// screen, which the permission dialogs open; the grant is then rechecked without prompting
		// again.
		if (requestCode == 512) {
			showControlsTemporarily();
			currentIndex = prefs.getInt("visualizer_lib_eq_visualizer_index", 0);
			reload();
		}
		if (requestCode == 302) {
			continueIfGranted(activityRef.get(), REQUIRED_PERMISSIONS, 301);
		}
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Code 300 is a plain request result. Code 301 shows the explanatory dialog.
		if (300 == requestCode) {
			handlePermissionResult(activityRef.get(), permissions, grantResults);
        }
        if (301 == requestCode) {


			showPermissionRationale(activityRef.get(), permissions, grantResults);
        }

    }

    /**
     * 权限请求
     */
    private void requestPermissions(Activity activity, String[] permissions, int code) {
        // Only permissions not yet granted are requested. If none are missing, it acts as on a
        // grant: it drops the view, then shows the controls, which posts a reload.
        List<String> permissionList = new ArrayList<>();
        for (String p : permissions) {
            int state = ContextCompat.checkSelfPermission(activity, p);
            if (state != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        if (permissionList.isEmpty()) {
            permissionGranted = true;
            if (visualizerView != null) {
				visualizerView.reset();
				visualizerView.release();
				visualizerView = null;
            }
            showControls();
            showControlsTemporarily();
            return;
        }
        permissions = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            permissions[i] = permissionList.get(i);
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * Returns true only when every listed permission is granted. An empty array gives true.
     */
    private boolean hasPermissions(Activity activity, String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String p : permissions) {
            int state = ContextCompat.checkSelfPermission(activity, p);
            if (state != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }
        if (!permissionList.isEmpty()) {
            permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 权限回调
     */
    private void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        // Decides from the current checkSelfPermission state, not from grantResults.
        List<String> permissionList = new ArrayList<>();
        for (String p : permissions) {
            int state = ContextCompat.checkSelfPermission(activity, p);
            if (state != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }
        if (permissionList.isEmpty()) {
            permissionGranted = true;
            if (visualizerView != null) {
				visualizerView.reset();
				visualizerView.release();
					visualizerView = null;
            }
            showControls();
            showControlsTemporarily();

            return;
        }

		// On denial, stores through PermissionHelper whether the system would still show a
		// rationale for RECORD_AUDIO. showPermissionDialog later consults
		// PermissionHelper.canRequest to choose between requesting again and opening settings.
		PermissionHelper.saveRationale(activity, ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO));
    }

    /**
     * Returns silently while anything is still denied. Otherwise it drops the view and triggers a
     * reload like the other grant paths.
     */
    private void continueIfGranted(Activity activity, String[] permissions, int code) {
        List<String> permissionList = new ArrayList<>();
        for (String p : permissions) {
            int state = ContextCompat.checkSelfPermission(activity, p);
            if (state != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        if (!permissionList.isEmpty()) {
            return;
        }

        permissionGranted = true;
        if (visualizerView != null) {
			visualizerView.reset();
			visualizerView.release();
				visualizerView = null;
        }
        showControls();
        showControlsTemporarily();
    }

    private void showPermissionRationale(Activity activity, String[] permissions, int[] grantResults) {
        // Builds a dialog for the first denied entry only; the break at the end stops after one.
        // Its positive button opens app settings (code 302) when the system would no longer show a
        // rationale, and otherwise requests again with code 300.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            final int index = i;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(DialogStrings.permissionTitle);
            builder.setMessage(DialogStrings.permissionMessage);
            builder.setPositiveButton(DialogStrings.permissionPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean condition = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[index]);
                    if (!condition) {
                        dialog.dismiss();
                        BannerAds.preloadAds(activity);
                        // 300 + 2 is 302, the code onActivityResult matches for the settings
                        // screen.
                        activity.startActivityForResult(createAppSettingsIntentFor(VisualizerHost.this),
                            300 + 2);
                    } else {
                        dialog.dismiss();
                        requestPermissionsFor(VisualizerHost.this, activity, REQUIRED_PERMISSIONS, 300);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            break;
        }

        // Rechecks the actual state after the dialog logic. If everything is granted, it proceeds
        // as the other grant paths do.
        List<String> permissionList = new ArrayList<>();
        for (String p : permissions) {
            int state = ContextCompat.checkSelfPermission(activity, p);
            if (state != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        if (permissionList.isEmpty()) {
            permissionGranted = true;
            if (visualizerView != null) {
				visualizerView.reset();
				visualizerView.release();
					visualizerView = null;
            }
            showControls();
            showControlsTemporarily();
        }
    }

    /**
     * Builds an intent for this package's application details settings, using a "package:" URI
     * built from the activity's package name.
     */
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activityRef.get().getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * Deactivates the loader before building a full-size view of type 0. With 8 names, indices 8,
     * 9, 10 and 11 apply the first to fourth style; any other index leaves the view unstyled.
     */
    private void createVisualizerView() {
		if (loader != null) {
			loader.setActive(false);
        }

		visualizerView = new com.fenvaro.visualizerlib.eq.VisualizerView(activityRef.get());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		visualizerView.setLayoutParams(layoutParams);
		visualizerView.setType(0);
		int length = MediaSessionManager.getInstance().visualizerNames.length;
        if (currentIndex == length) {
			VisualizerModes.applyFirstStyle(visualizerView);
        }
        if (currentIndex == length + 1) {
			VisualizerModes.applySecondStyle(visualizerView);
        }
        if (currentIndex == length + 2) {
			VisualizerModes.applyThirdStyle(visualizerView);
        }
        if (currentIndex == length + 3) {
			VisualizerModes.applyFourthStyle(visualizerView);
        }
    }

    /**
     * 初始化配置参数
     */
    private void initVisualizerLib() {
		com.fenvaro.visualizerlib.ui.UiSettings.init(activityRef.get(),
				ContextUtil.resolve(activityRef.get()),
				ContextUtil.resolve(activityRef.get()));
		com.fenvaro.visualizerlib.ui.UiSettings.setEnabled(true);
		com.fenvaro.visualizerlib.ui.UiSettings.apply();
	}

	/**
	 * Releases any VisualizerView first. It returns without creating a renderer when the intent
	 * names a visualizer class outside OpenGLVisualizerJni's package prefix. A name that
	 * createIntentForIndex does not recognise leaves the class name null and passes this check.
	 */
	private void startOpenGlRenderer() {
		if (visualizerView != null) {
			visualizerView.release();
        }

        Intent intent = createIntentForIndex(currentIndex);

		if (intent != null) {
            String className = intent.getStringExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME");
			if (className != null && !className.startsWith("br.com.carlosrafaelgn.fplay")) {
                return;
            }
		}

		if (renderer != null) {
			renderer.release();
			renderer = null;
		}

		renderer = new OpenGLVisualizerJni(activityRef.get(), true, intent);
		// A non-zero requiredDataType means a VisualizerLoader feeds the renderer; zero means the
		// renderer loads by itself.
		boolean needsDataExchange = renderer.requiredDataType() != 0;
		loader = null;
		if (renderer != null) {
			paused = false;
			renderer.onActivityResume();
            if (!needsDataExchange) {
				renderer.load();
            } else {
				loader = new VisualizerLoader(renderer, this);
            }
		}
	}

	/**
	 * The index must lie within visualizerNames, or the array access throws. Each recognised name
	 * sets the OpenGLVisualizerJni class name. All but NORMAL also set a type extra, for example
	 * LIQUID gives 1 and SPIN gives 2. An unknown name yields an intent with no extras.
	 */
	private Intent createIntentForIndex(int index) {
		Intent intent = new Intent();
		String visualizerName = MediaSessionManager.getInstance().visualizerNames[index];
		switch (visualizerName) {
            case "LIQUIE_POWER_SAVER":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 7);
                break;
            case "PARTICE_IMMERSIVE":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 4);
                break;
            case "NORMAL":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                break;
            case "PARTICLE":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 3);
                break;
            case "LIQUID":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 1);
                break;
            case "COLOR_WAVES":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 8);
                break;
            case "SPIN":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 2);
                break;
            case "SPECTRUM2":
                intent.putExtra("com.fenvaro.visualizerlib.ActivityVisualizer.VISUALIZER_CLASS_NAME",
                    OpenGLVisualizerJni.class.getName());
                intent.putExtra("com.fenvaro.visualizerlib.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 6);
                break;
        }
        return intent;
    }

    /**
     * Shows the toggle button now and hides it 3500 ms later. Each call restarts that timer.
     */
    private void showControlsTemporarily() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_TOGGLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOGGLE, 3500L);
        }
		toggleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls and posts a single reload 16 ms later, replacing any reload still
     * pending.
     */
    public void showControls() {
		controls.setVisibility(View.VISIBLE);
		if (handler != null) {
            handler.removeMessages(MSG_RELOAD);
			handler.sendEmptyMessageDelayed(MSG_RELOAD, 16);
        }
    }

    /**
     * Always tears down the renderer and loader first. For an OpenGL index it also removes the
     * view and rebuilds through applyIndex; for a style index refreshVisualizer reuses or creates
     * the view. In both cases the controls hide after HIDE_DELAY_MS.
     */
    public void reload() {
		if (renderer != null) {
			container.removeView((View) renderer);
			renderer.release();
			renderer = null;
        }

        // 销毁已有的资源加载异步
		if (loader != null) {
			loader.setActive(false);
			loader.stop();
			loader = null;
        }

        // 如果是 OpenGL 可视化模式
		if (isValidIndex(currentIndex)) {
			if (visualizerView != null) {
				visualizerView.reset();
				container.removeView(visualizerView);
				visualizerView.release();
				visualizerView = null;
            }
			applyIndex(currentIndex);
        } else {
            refreshVisualizer();
        }

		if (handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
        }
    }

    /**
     * 音频可视 ，刷新利用已有资源
     */
    public void refreshVisualizer() {
        // 中断音频资源加载
		if (loader != null) {
			loader.setActive(false);
        }
		// The view is created and added only once; afterwards it is reset and restyled in place,
		// so the container never holds two of them.
		if (visualizerView == null) {
			createVisualizerView();
			container.addView(visualizerView);
        } else {
			visualizerView.reset();
			int length = MediaSessionManager.getInstance().visualizerNames.length;
            if (currentIndex == length) {
				VisualizerModes.applyFirstStyle(visualizerView);
            }
            if (currentIndex == length + 1) {
				VisualizerModes.applySecondStyle(visualizerView);
            }
            if (currentIndex == length + 2) {
				VisualizerModes.applyThirdStyle(visualizerView);
            }
            if (currentIndex == length + 3) {
				VisualizerModes.applyFourthStyle(visualizerView);
            }
        }
    }

    /**
     * Clamps an out-of-range index to 0; for example, 9 with 8 names becomes 0, and so does
     * currentIndex. Failures while releasing are logged and do not stop the rebuild.
     */
    private void applyIndex(int index) {
		if (index >= MediaSessionManager.getInstance().visualizerNames.length) {
			index = 0;
            currentIndex = 0;
        }
		if (!ready) {
            return;
        }
		ready = false;
		try {
			if (renderer != null) {
				container.removeView((View) renderer);
				renderer.release();
				renderer = null;
            }
			if (loader != null) {
				loader.stop();
				loader = null;
            }
        } catch (Throwable e) {
			Logger.d("VisualizerHost", "release异常##" + e.getMessage());
        }

        Intent intent = createIntentForIndex(index);


		// Unlike startOpenGlRenderer, this skips the class-name check and adds the renderer to the
		// container itself.
		renderer = new OpenGLVisualizerJni(activityRef.get(), true, intent);
		boolean needsDataExchange = renderer.requiredDataType() != 0;
		loader = null;
		if (renderer != null) {
			paused = false;
			renderer.onActivityResume();
            if (!needsDataExchange) {
				renderer.load();
            } else {
				loader = new VisualizerLoader(renderer, this);
            }
		}
		if (renderer != null) {
			container.addView((View) renderer);
        }
		ready = true;
    }

    @Override
    public void releaseRendererView() {
		if (renderer != null) {
			if (!paused) {
				paused = true;
				renderer.onActivityPause();
            }
			renderer.releaseView();
			renderer = null;
        }
    }

	/**
	 * Does nothing when every permission is held. Otherwise the positive button requests again
	 * with code 300 if PermissionHelper.canRequest allows it, and opens app settings with code 302
	 * if not.
	 */
	public void showPermissionDialog() {
		if (!hasPermissions(activityRef.get(), REQUIRED_PERMISSIONS)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
			builder.setTitle(DialogStrings.permissionTitle);
			builder.setMessage(DialogStrings.permissionMessage);
			builder.setPositiveButton(DialogStrings.permissionPositive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean condition = PermissionHelper.canRequest(getActivityRef(VisualizerHost.this).get());
					if (condition) {
						requestPermissionsFor(VisualizerHost.this, getActivityRef(VisualizerHost.this).get(), REQUIRED_PERMISSIONS, 300);
					} else {
						BannerAds.preloadAds(getActivityRef(VisualizerHost.this).get());
						getActivityRef(VisualizerHost.this).get().startActivityForResult(createAppSettingsIntentFor(VisualizerHost.this),
								300 + 2);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

    /**
     * Drops a pending MSG_READY first, because that case calls releaseViews and would tear down
     * the visualizer this reload builds.
     */
    public void reloadNow() {
        if (handler != null) {
			handler.removeMessages(MSG_READY);
        }
        reload();
    }

    /**
     * Only records the index; the rebuild happens on the MSG_RELOAD posted by showControls 16 ms
     * later.
     */
    public void selectIndex(int index) {
		currentIndex = index;
		showControls();

    }

    /**
     * apply() writes the index asynchronously. destroyAfter=true then tears the host down.
     */
    public void saveState(boolean destroyAfter) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("visualizer_lib_eq_visualizer_index", currentIndex);
			editor.apply();
		}
		if (destroyAfter) {
			destroy();
		}
	}

    /**
     * Clears the queued messages before releasing anything, so no handler case runs on released
     * objects; the null handler then turns later posts into no-ops. The renderer gets
     * cancelLoading and release, then releaseRendererView pauses it and nulls the field.
     */
    public void destroy() {
		if (handler != null) {
				for (int i = MSG_RELOAD; i < 11; i++) {
					handler.removeMessages(i);
			}
			handler = null;
        }

		if (loader != null) {
			loader.setActive(false);
			loader.destroy();
			loader = null;
        }

		if (renderer != null) {
			renderer.cancelLoading();
			renderer.release();
			releaseRendererView();
        }

		if (visualizerView != null) {
			visualizerView.reset();
			visualizerView.release();
			visualizerView = null;
        }

		MediaSessionManager.release();
    }

	/**
	 * The indicator is hidden for view-based indices (currentIndex >= MODE_COUNT - 4, which is the
	 * number of names) or when no music is active. The label copies the indicator's visibility.
	 */
	public void updateMusicIndicator() {

		if (musicIndicator == null) {
            return;
		}
		AudioManager audioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
        boolean isPlaying = false;

		if (audioManager != null) {
			isPlaying = audioManager.isMusicActive();
        }


		musicIndicator.setVisibility(currentIndex >= MODE_COUNT - 4 || !isPlaying ? View.GONE
            : View.VISIBLE);

		musicLabel.setVisibility(musicIndicator.getVisibility());


    }


    @Override
    public void onClick(View v) {
		// Without the permission, any click only shows the permission dialog.
		if (!hasPermissions(activityRef.get(), REQUIRED_PERMISSIONS)) {

		showPermissionDialog();
            return;
        }

		// Buttons act only while the controls are GONE, which happens after the MSG_HIDE_CONTROLS
		// posted by reload.
		if (controls.getVisibility() == View.GONE) {
			int id = v.getId();
			if (id == ResourceIds.toggleButton) {
				controls.setVisibility(View.VISIBLE);
				if (handler != null) {

					handler.removeMessages(MSG_OPEN_EQ);
					handler.sendEmptyMessageDelayed(MSG_OPEN_EQ, 16);
				}
			} else if (id == ResourceIds.previousButton) {
                // Wraps below zero; with MODE_COUNT 12, pressing previous at 0 gives 11.
                currentIndex--;
				if (currentIndex < 0) {
                    currentIndex = MODE_COUNT - 1;
                }
                selectIndex(currentIndex);
                updateMusicIndicator();
                showControlsTemporarily();
			} else if (id == ResourceIds.nextButton) {
                // Wraps past the end; with MODE_COUNT 12, pressing next at 11 gives 0.
                currentIndex++;
				if (currentIndex >= MODE_COUNT) {
                    currentIndex = 0;
                }
                selectIndex(currentIndex);
                updateMusicIndicator();
                showControlsTemporarily();
			} else if (id == ResourceIds.touchArea) {
                showControlsTemporarily();
			} else if (id == ResourceIds.musicIndicator) {
                showControlsTemporarily();
            }
        }
    }

	/**
	 * These static accessors let the anonymous handler and the dialog listeners read and change
	 * the host's private state.
	 */
	static void releaseViewsFor(VisualizerHost host) {
		host.releaseViews();
	}

	static WeakReference<Activity> getActivityRef(VisualizerHost host) {
		return host.activityRef;
	}

	static com.fenvaro.visualizerlib.eq.VisualizerView getVisualizerView(VisualizerHost host) {
		return host.visualizerView;
	}

	static View getControls(VisualizerHost host) {
		return host.controls;
	}

	static VisualizerRenderer getRenderer(VisualizerHost host) {
		return host.renderer;
	}

	static RelativeLayout getContainer(VisualizerHost host) {
		return host.container;
	}

	static int getCurrentIndex(VisualizerHost host) {
		return host.currentIndex;
	}

	static VisualizerLoader getLoader(VisualizerHost host) {
		return host.loader;
	}

	static ReadyListener getReadyListener(VisualizerHost host) {
		return host.readyListener;
	}

	static VisualizerCallback getCallback(VisualizerHost host) {
		host.getClass();
		return null;
	}

	static ImageView getToggleButton(VisualizerHost host) {
		return host.toggleButton;
	}

	static void setVisualizerView(VisualizerHost host, com.fenvaro.visualizerlib.eq.VisualizerView view) {
		host.visualizerView = view;
	}

	static void setRenderer(VisualizerHost host, VisualizerRenderer renderer) {
		host.renderer = renderer;
	}

	static void setCurrentIndex(VisualizerHost host, int index) {
		host.currentIndex = index;
	}

	static void setLoader(VisualizerHost host, VisualizerLoader loader) {
		host.loader = loader;
	}

	static void attachVisualizerFor(VisualizerHost host) {
		host.attachVisualizer();
	}

	static void applyIndexFor(VisualizerHost host, int index) {
		host.applyIndex(index);
	}

	static void requestPermissionsFor(VisualizerHost host, Activity activity, String[] permissions, int code) {
		host.requestPermissions(activity, permissions, code);
	}

	static Intent createAppSettingsIntentFor(VisualizerHost host) {
		return host.createAppSettingsIntent();
	}

	/**
	 * Releases the renderer, then the loader, then the view. Each is removed from the container
	 * before release and then nulled, so calling this again does nothing.
	 */
	private void releaseViews() {
		if (renderer != null) {
			container.removeView((View) renderer);
			renderer.release();
			renderer = null;
        }
		if (loader != null) {
			loader.stop();
			loader = null;
        }
		if (visualizerView != null) {
			visualizerView.reset();
			container.removeView(visualizerView);
			visualizerView.release();
			visualizerView = null;
        }
    }

}
