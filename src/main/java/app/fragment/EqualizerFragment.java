/*
 * Runs the equalizer screen: five band sliders, bass and treble sliders, six buttons that set a
 * volume level, a preset name picker, a visualizer, lyrics and album art. bindViews finds the
 * views, then restoreState reads saved levels from VolumeController and PresetStore,
 * setupListeners wires touches and sliders, registerPlayerReceiver listens for player and widget
 * broadcasts, and observeEvents follows lyric loading. The shared fields eqBands, presets and
 * selectedVolumeLevel hold the state that sliders, dialogs and broadcasts read and change. A
 * main-thread ProgressHandler drives lyric timing and the auto-hide of controls, and onDestroyView
 * undoes the receiver and handler work.
 */
package app.fragment;

import app.musicplayer.support.BannerAds;
import app.musicplayer.support.BitmapUtils;
import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.PermissionHelper;
import app.musicplayer.support.SharedPrefs;

import app.mediasession.PlayerController;

import app.dialog.EditSongDialog;

import app.edit.ArgumentChecker;

import app.lyric.LyricApi;

import app.music.artwork.ArtworkFetcher;
import app.music.artwork.MediaStoreHelper;

import com.fenvaro.music.base.net.utils.DisplayUtils;
import util.KeyboardUtil;
import utils.ToastHelper;
import util.ViewAnimator;

import lyricload.LyricLoadState;
import lyricload.LyricLoaderHolder;

import model.LyricColors;

import preset.PresetStore;

import videooptions.PlaylistOptions;

import videocenter.CenterProvider;

import visualizer.VisualizerRenderer;
import visualizer.BarVisualizerRenderer;

import equalizer.EqSettings;
import equalizer.VolumeController;

import effect.StatsLogger;
import effect.WidgetBroadcaster;

import router.ActivityRouter;

import videomedia.MediaInfo;

import artwork.ArtUrlBuilder;

import imageload.ImageTarget;

import imagetransition.ImageTransition;

import lyriclistener.OnLyricListener;

import named.NamedItem;

import ui.base.ClickableFragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.bumptech.glide.Glide;
import com.fenvaro.baselyric.ui.view.LyricEmptyView;
import com.fenvaro.baselyric.ui.view.LyricLoadingView;
import com.fenvaro.lyriclibrary.view.LyricView;
import com.fenvaro.lyriclibrary.view.TwoLyricView;
import com.fenvaro.musicbase.tempo.TempoDialogFragment;
import kx.music.equalizer.player.MyApplication;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MainActivity;
import com.fenvaro.musicplayer8.ui.view.EqVerticalSeekbar;
import com.fenvaro.musicplayer8.ui.view.VolumeView;
import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;

import model.Song;
import model.MusicKind;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EqualizerFragment extends ClickableFragment {

    /**
     * Message codes for playbackHandler: MSG_PROGRESS pushes the play position into both lyric
     * views, and MSG_HIDE_PLAYER hides the toolbar and bottom buttons after the delay set in
     * showControls.
     */
    private static final int MSG_PROGRESS = 0x01;
    private static final int MSG_HIDE_PLAYER = 0x02;

    /**
     * Id of the song whose cover was last requested. It starts at -1, so the first song with any
     * other id triggers loadCover in updateMusicInfo.
     */
    private long currentSongId = -1;

    private ImageView toolbarButton;
    private ImageView bottomControlButton;
    private ImageView playButton;
    private ImageView videoIcon;

    private CustomVisualizerView visualizerView;

    private TwoLyricView twoLyricView;

    private TextView presetButton1;

    private TextView presetButton2;

    private TextView presetButton3;

    private TextView presetButton4;

    private TextView presetButton5;

    private TextView presetButton6;

    private ImageView eqSwitch;

    private TextView presetNameView;

    private ImageView tempoButton;

    private EqVerticalSeekbar bassSeekbar;

    private EqVerticalSeekbar trebleSeekbar;

    private EqVerticalSeekbar bandSeekbar1;

    private EqVerticalSeekbar bandSeekbar2;

    private EqVerticalSeekbar bandSeekbar3;

    private EqVerticalSeekbar bandSeekbar4;

    private EqVerticalSeekbar bandSeekbar5;

    private VolumeView volumeView;

    private ViewGroup touchOverlay;

    private RelativeLayout lyricPanel;

    private LyricView lyricView;

    private LyricLoadingView lyricLoadingView;

    private LyricEmptyView lyricEmptyView;

    private ImageView lyricCloseButton;

    private ViewGroup bannerContainer;

    private ImageView albumArt;

    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * 0 means no level button is chosen; values 1 to 6 match presetButton1 to presetButton6 in
     * updatePresetHighlight and selectPreset.
     */
    private int selectedVolumeLevel;
    /**
     * Band levels in whole steps, one per band slider at indices 0 to 4. A slider shows level *
     * 100 + 1500, so level -3 sits at 1200 and level 0 at 1500.
     */
    private int[] eqBands;
    /**
     * NamedItem presets loaded from PresetStore. The picker and both preset dialogs index into
     * this list, so it has to stay in step with the store after every insert, rename and delete.
     */
    private List presets;
    /**
     * Reflected default cover, built once by loadDefaultCover and reused until it is recycled.
     */
    private Bitmap albumBitmap;
    private ProgressHandler playbackHandler;

    /**
     * Turns player and widget broadcasts into screen updates: song info, play state (visualizer
     * plus the lyric timing loop), cover, volume changes, the equalizer switch, the volume switch
     * and a reset of the level buttons.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                updateMusicInfo();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                updateVisualizer();
                scheduleProgressUpdate();
            } else if ("kx.music.equalizer.player.UPDATE_COVER".equals(action)) {
                loadCover();
            } else if ("kx.music.equalizer.player.VOLUME_CHANGED".equals(action)) {
                if (volumeView != null) {
                    // -1 is the fallback when the extra is absent, so a broadcast without
                    // volume_progress leaves the volume view unchanged.
                    int value = intent.getIntExtra("volume_progress", -1);
                    boolean userChange = intent.getBooleanExtra("volume_from_user", false);
                    if (value > -1) {
                        volumeView.setVolumeLevel(value, userChange);
                    }
                }
            } else if (WidgetBroadcaster.getEqSwitchAction(context).equals(action)) {
                boolean enabled = intent.getBooleanExtra("enable", false);
                setEqEnabled(enabled);
            } else if (WidgetBroadcaster.getVolumeSwitchAction(context).equals(action)) {
                boolean enabled = intent.getBooleanExtra("enable", false);
                // Only the off case is handled: the view is reset to the stream's real volume as a
                // percentage. For example, stream volume 7 of a maximum of 15 gives 700 / 15 = 46
                // with integer division.
                if (!enabled) {
                    if (audioManager != null) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
                        volumeView.setVolumeLevel(level, true);
                    }
                }
            } else if (WidgetBroadcaster.getVolumeLevelResetAction(context).equals(action)) {
                // Clears the local choice and redraws, so no level button stays highlighted.
                selectedVolumeLevel = 0;
                updatePresetHighlight(selectedVolumeLevel);
            }
        }
    };

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * once the fragment is gone, messages are dropped without effect.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference fragmentRef;

        public ProgressHandler(EqualizerFragment fragment) {
            // Bound to the main looper so handleMessage can touch views directly.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EqualizerFragment fragment = (EqualizerFragment) fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_PROGRESS: {
                        // Duration and position come from the running MusicService. With no
                        // service, nothing is re-posted, so the loop stays stopped until
                        // scheduleProgressUpdate starts it again.
                        if (MusicService.getInstance() != null) {
                            int duration = (int) MusicService.getInstance().getDuration();
                            int pProgress = (int) MusicService.getInstance().getPosition();
                            if (fragment.twoLyricView != null) {
                                fragment.twoLyricView.updateTime(pProgress, duration);
                            }
                            if (fragment.lyricView != null) {
                                fragment.lyricView.updateTime(pProgress, duration);
                            }
                            // Re-posts itself every 100 ms only while playing, so a pause ends the
                            // loop after one last update.
                            if (MusicService.getInstance().isPlaying()) {
                                sendEmptyMessageDelayed(MSG_PROGRESS, 100);
                            }
                        }
                        break;
                    }
                    case MSG_HIDE_PLAYER: {
                        fragment.hideControls();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 2131493026;
    }

    @Override
    public void bindViews(View view) {
        // Created before anything can post to it: overlay touches call showControls, which queues
        // MSG_HIDE_PLAYER.
        playbackHandler = new ProgressHandler(this);

        // Khởi tạo các view chính
        touchOverlay = (ViewGroup) view.findViewById(2131296682);
        bannerContainer = (ViewGroup) view.findViewById(2131297307);
        albumArt = (ImageView) view.findViewById(2131297020);
        toolbarButton = (ImageView) view.findViewById(2131297058);
        bottomControlButton = (ImageView) view.findViewById(2131297001);
        videoIcon = (ImageView) view.findViewById(2131297061);
        visualizerView = (CustomVisualizerView) view.findViewById(2131298113);
        twoLyricView = (TwoLyricView) view.findViewById(2131298073);
        lyricPanel = (RelativeLayout) view.findViewById(2131297190);
        lyricCloseButton = (ImageView) view.findViewById(2131296459);

        // Khởi tạo các view thẻ hiển thị lời
        lyricView = (LyricView) view.findViewById(2131297192);
        lyricLoadingView = (LyricLoadingView) view.findViewById(2131297194);
        lyricEmptyView = (LyricEmptyView) view.findViewById(2131297193);

        // Both lyric views start loading as soon as they are found. This happens before
        // observeEvents attaches the load-state observer that picks which lyric view shows.
        twoLyricView.loadLyrics();
        lyricView.loadLyrics();

        // Các nút bấm ở view dưới
        playButton = (ImageView) view.findViewById(2131297026);
        presetButton1 = (TextView) view.findViewById(2131297587);
        presetButton2 = (TextView) view.findViewById(2131297585);
        presetButton3 = (TextView) view.findViewById(2131297583);
        presetButton4 = (TextView) view.findViewById(2131297584);
        presetButton5 = (TextView) view.findViewById(2131297582);
        presetButton6 = (TextView) view.findViewById(2131297586);
        eqSwitch = (ImageView) view.findViewById(2131297027);
        presetNameView = (TextView) view.findViewById(2131298017);
        tempoButton = (ImageView) view.findViewById(2131297096);
        bassSeekbar = (EqVerticalSeekbar) view.findViewById(2131297651);
        trebleSeekbar = (EqVerticalSeekbar) view.findViewById(2131297668);
        bandSeekbar1 = (EqVerticalSeekbar) view.findViewById(2131297656);
        bandSeekbar2 = (EqVerticalSeekbar) view.findViewById(2131297657);
        bandSeekbar3 = (EqVerticalSeekbar) view.findViewById(2131297658);
        bandSeekbar4 = (EqVerticalSeekbar) view.findViewById(2131297659);
        bandSeekbar5 = (EqVerticalSeekbar) view.findViewById(2131297660);
        volumeView = (VolumeView) view.findViewById(2131298114);

        volumeView.setShowFloatValue(true);

        // A bar renderer with bar width and height scale both at 1.0 draws the visualizer.
        VisualizerRenderer visualizerRenderer = new BarVisualizerRenderer();
        visualizerRenderer.setBarWidth(1.0F);
        visualizerView.setRenderer(visualizerRenderer);
        visualizerView.setScaleHeight(1.0F);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        tempoButton.setVisibility(View.VISIBLE);

        // restoreState runs before setupListeners, so the restored slider positions are set before
        // this fragment's slider listeners exist. The receiver and lyric observers come last, once
        // every view field is filled.
        restoreState();
        setupListeners();
        registerPlayerReceiver();
        observeEvents();
    }

    @Override
    public void onViewClicked(View view, int id) {
        // The ids checked here are the ones looked up in bindViews. With record-audio permission,
        // the toolbar button releases the visualizer and then opens another screen through
        // ActivityRouter; without permission, MainActivity is asked to show the player.
        if (id == 2131297058) {
            if (PermissionHelper.hasRecordAudioPermission(getActivity())) {
                visualizerView.release();
                ActivityRouter.open(getActivity(), 0, false);
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showPlayer(true);
                }
            }
        } else if (id == 2131297001 || id == 2131297026) {
            Song song = PlayerController.getCurrentSong();
            FragmentActivity activity = getActivity();
            if (song == null || activity == null) {
                return;
            }
            LyricColors theme = LyricColors.of(activity,
                    2131099704,
                    2131099705,
                    2131101061,
                    2131099708,
                    2131099915,
                    2131099733
                    );
            LyricApi.showLyricMoreDialog(activity, song.getId(), song.getTitle(), song.getArtist(), theme);
        } else if (id == 2131297061) {
            showVideoQueue();
        } else if (id == 2131296459) {
            lyricPanel.setVisibility(View.GONE);
        } else if (id == 2131297587) {
            selectPreset(1);
        } else if (id == 2131297585) {
            selectPreset(2);
        } else if (id == 2131297583) {
            selectPreset(3);
        } else if (id == 2131297584) {
            selectPreset(4);
        } else if (id == 2131297582) {
            selectPreset(5);
        } else if (id == 2131297586) {
            selectPreset(6);
        } else if (id == 2131297027) {
            // Flips the stored switch, saves it through EqSettings, then redraws the switch, the
            // level highlight and slider enablement, and logs the new state.
            boolean enabled = !EqSettings.getInstance().enabled;
            EqSettings.getInstance().setEnabled(getActivity(), enabled);
            setEqEnabled(enabled);

            StatsLogger.logEqToggle(enabled);
        } else if (id == 2131298017) {
            // The preset picker is refused while the equalizer is off, with the same hint the
            // disabled sliders give.
            if (!EqSettings.getInstance().enabled) {
                showEqDisabledHint();
                return;
            }
            ItemPickerFragment fragment = ItemPickerFragment.newInstance();
            fragment.show(getChildFragmentManager(), ItemPickerFragment.class.getSimpleName());
            // The picker gets the full preset list and the current bands after it is shown; its
            // choices come back through the listener below.
            fragment.setSelection(presets, eqBands);
            fragment.setListener(new ItemPickerFragment.PickerListener() {
                @Override
                public void onItemSelected(int i) {
                    NamedItem preset = (NamedItem) presets.get(i);
                    presetNameView.setText(preset.getName());
                    // Copying keeps later drags, which write into eqBands in place, from changing
                    // the preset's own array, which updatePresetName compares against.
                    eqBands = Arrays.copyOf(preset.getBands(), preset.getBands().length);
                    // Level to slider position: level 2 gives 2 * 100 + 1500 = 1700, and level -4
                    // gives 1100.
                    bandSeekbar1.setProgress(eqBands[0] * 100 + 1500);
                    bandSeekbar2.setProgress(eqBands[1] * 100 + 1500);
                    bandSeekbar3.setProgress(eqBands[2] * 100 + 1500);
                    bandSeekbar4.setProgress(eqBands[3] * 100 + 1500);
                    bandSeekbar5.setProgress(eqBands[4] * 100 + 1500);
                    // Saved right away, because choosing from the picker ends no slider drag that
                    // would reach onStopTrackingTouch.
                    VolumeController.saveBandLevels(getActivity(), eqBands);

                    StatsLogger.logBandPresetSelected(eqBands);
                }

                @Override
                public void onSelectionCancelled() {
                    // A cancelled pick opens the save dialog, which stores the current eqBands
                    // under a new name.
                    showSavePresetDialog();
                }

                @Override
                public void onItemAction(int i) {
                    // An item action opens rename and delete for the preset at position i in
                    // presets.
                    showRenamePresetDialog(i);
                }
            });
        } else if (id == 2131297096) {
            TempoDialogFragment.newInstance().show(getParentFragmentManager(), "TempoDialogFragment");
        }
    }

    /**
     * Đồng bộ trạng thái UI khi đến lần đầu.
     */
    private void restoreState() {
        // Draws song info and visualizer state first, then restores volume level, bass, treble and
        // band levels, the preset list and the switch, in that order.
        updateMusicInfo();
        updateVisualizer();

        // With the music stream at 0, the level is forced to 0 and saved, so no level button
        // appears chosen; otherwise the saved level is used.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            VolumeController.setVolumeLevel(getActivity(), 0);
            selectedVolumeLevel = 0;
        } else {
            selectedVolumeLevel = VolumeController.getVolumeLevel(getActivity());
        }
        updatePresetHighlight(selectedVolumeLevel);

        // Bass and treble are stored and restored as raw slider progress. The bands are stored as
        // levels and converted to positions here.
        int bassLevel = VolumeController.getBassLevel(getActivity());
        bassSeekbar.setProgress(bassLevel);
        int trebleLevel = VolumeController.getTrebleLevel(getActivity());
        trebleSeekbar.setProgress(trebleLevel);

        // Indices 0 to 4 are read, one per band slider, with the same level * 100 + 1500 mapping
        // as the picker.
        eqBands = VolumeController.getBandLevels(getActivity());
        bandSeekbar1.setProgress(eqBands[0] * 100 + 1500);
        bandSeekbar2.setProgress(eqBands[1] * 100 + 1500);
        bandSeekbar3.setProgress(eqBands[2] * 100 + 1500);
        bandSeekbar4.setProgress(eqBands[3] * 100 + 1500);
        bandSeekbar5.setProgress(eqBands[4] * 100 + 1500);
        // Presets are loaded after eqBands so updatePresetName can match the restored bands
        // against them.
        presets = new PresetStore(getActivity()).loadAll();
        updatePresetName();

        // Applied last so the switch state decides the highlight: when the equalizer is off, no
        // level button is highlighted even if selectedVolumeLevel is set.
        setEqEnabled(EqSettings.getInstance().enabled);
    }

    private void setupListeners() {
        // Bấm màn hình để mở hoặc đóng bảng điều khiển
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles the controls. Returning false leaves the event
                // unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (toolbarButton.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
                return false;
            }
        });

        // Bấm cùng lúc vào nhiều thứ
        setClickListeners(toolbarButton, bottomControlButton, playButton,
                videoIcon, presetButton1, presetButton2, presetButton3,
                presetButton4, presetButton5, presetButton6, eqSwitch,
                presetNameView, tempoButton, lyricCloseButton);

        // Theo dõi thay đổi tiến trình thanh EQ
        // Thay đổi giá trị và lưu lại giá trị

        bindBandSeekbars(bandSeekbar1, bandSeekbar2, bandSeekbar3, bandSeekbar4, bandSeekbar5);

        bassSeekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
            @Override
            public void onTouchDisabled() {
                showEqDisabledHint();
            }

            @Override
            public void onProgressChanged(EqVerticalSeekbar seekBar, int progress, boolean formFiction) {
                // Shown as a percentage of the slider's max with integer division: progress 333
                // with max 1000 shows 33.
                int display = progress * 100 / seekBar.getMax();
                seekBar.setValue(String.valueOf(display));

                // Logged on every change, whether or not formFiction is set.
                StatsLogger.logBassLevel(progress);

                // formFiction gates only the vibration tick here; unflagged changes stay silent.
                if (formFiction) {
                    if (EffectSettings.getInstance().isVibrationEnabled()) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(EqVerticalSeekbar seekBar) {
                // Only the final position is saved, when the drag ends.
                VolumeController.saveBassLevel(getActivity(), seekBar.getProgress());
            }
        });

        trebleSeekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
            @Override
            public void onTouchDisabled() {
                showEqDisabledHint();
            }

            @Override
            public void onProgressChanged(EqVerticalSeekbar seekBar, int progress, boolean formFiction) {
                int display = progress * 100 / seekBar.getMax();
                seekBar.setValue(String.valueOf(display));

                StatsLogger.logTrebleLevel(progress);

                if (formFiction) {
                    if (EffectSettings.getInstance().isVibrationEnabled()) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(EqVerticalSeekbar seekBar) {
                VolumeController.saveTrebleLevel(getActivity(), seekBar.getProgress());
            }
        });

        // Di chuyển đến một đoạn thời gian sau khi nhấn vào lời bài hát
        twoLyricView.setOnLyricListener(new OnLyricListener() {
            // Opens the full lyric panel whenever the two-line view reports it became visible; a
            // report of hidden leaves the panel as it is.
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (!isVisible) {
                    return;
                }
                lyricPanel.setVisibility(View.VISIBLE);
            }
        });

        lyricView.setOnPlayClickListener(new OnLyricListener() {

            @Override
            public boolean onPlayClick(long time, int type) {
                // TYPE_PLAY seeks to the tapped time and resumes playback, and TYPE_LYRIC closes
                // the panel. Any other type returns false to report it unhandled.
                if (type == TYPE_PLAY) {
                    PlayerController.seekTo((int) time);
                    PlayerController.playCurrent();
                } else if (type == TYPE_LYRIC) {
                    lyricPanel.setVisibility(View.GONE);
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // Any visibility report from the full lyric view closes the panel, whatever
                // isVisible says.
                lyricPanel.setVisibility(View.GONE);
            }
        });
    }

    private void observeEvents() {
        // Theo dõi trạng thái tải lời
        LyricLoaderHolder.loader.observe(LifecycleOwnerKt.getLifecycleScope(this), loadState -> {
            if (loadState == LyricLoadState.Successful) {
                setLyricState(View.VISIBLE, View.GONE, View.GONE);
                playButton.setVisibility(isCurrentRadio() ? View.GONE : View.VISIBLE);
            } else if (loadState == LyricLoadState.Loading) {
                setLyricState(View.GONE, View.VISIBLE, View.GONE);
                playButton.setVisibility(View.GONE);
            } else {
                setLyricState(View.GONE, View.GONE, View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
            return null;
        });

        // Theo dõi thay đổi thông tin nhạc
        LyricColors theme = LyricColors.of(requireContext(),
                2131099704,
                2131099705,
                2131101061,
                2131099708,
                2131099915,
                2131099733);

        // When lyric info changes, the result of copy() on the current song gets the new song id
        // and title and opens in EditSongDialog. With no current song, nothing opens.
        LyricApi.registerMusicInfoChanged(requireActivity(), item -> {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                Song s = song.copy();
                s.setSongId(String.valueOf(item.getSongId()));
                s.setTitle(item.getTitle());
                EditSongDialog.newInstance(requireActivity(), s).show();
            }
            return null;
        }, theme);
    }

    private void registerPlayerReceiver() {
        // Registered on the activity from bindViews and removed in onDestroyView. The first four
        // actions are fixed strings, and the last three come from WidgetBroadcaster for this
        // context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        filter.addAction("kx.music.equalizer.player.UPDATE_COVER");
        filter.addAction("kx.music.equalizer.player.VOLUME_CHANGED");
        filter.addAction(WidgetBroadcaster.getEqSwitchAction(getActivity()));
        filter.addAction(WidgetBroadcaster.getVolumeSwitchAction(getActivity()));
        filter.addAction(WidgetBroadcaster.getVolumeLevelResetAction(getActivity()));

        // From TIRAMISU on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
        // this receiver; older versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(playerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(playerReceiver, filter);
        }
    }

    private void updateMusicInfo() {
        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            // Radio items hide the play and bottom buttons. Nothing in this method shows them
            // again; the lyric observer and showControls decide that later.
            if (MusicKind.isRadio(song)) {
                playButton.setVisibility(View.GONE);
                bottomControlButton.setVisibility(View.GONE);
            }
            // The cover reloads only when the song id changes, so repeated info broadcasts for one
            // song do not refetch artwork.
            if (song.getId() != currentSongId) {
                currentSongId = song.getId();
                loadCover();
            }
        }
        updateVideoIconVisibility();
    }

    private boolean isCurrentRadio() {
        Song song = PlayerController.getCurrentSong();
        return song != null && MusicKind.isRadio(song);
    }

    private void updateVideoIconVisibility() {
        Song song = PlayerController.getCurrentSong();
        // The video icon shows only for songs whose type is 7; showVideoQueue applies the same
        // test.
        if (song != null && song.getType() == 7) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
    }

    private void setEqEnabled(boolean enabled) {
        eqSwitch.setImageResource(enabled ? 2131231131 : 2131231130);
        // When off, the highlight uses 0, so all level buttons look unselected while
        // selectedVolumeLevel keeps its value for when the equalizer is switched back on.
        updatePresetHighlight(enabled ? selectedVolumeLevel : 0);

        bassSeekbar.setEnabled(enabled);
        trebleSeekbar.setEnabled(enabled);
        bandSeekbar1.setEnabled(enabled);
        bandSeekbar2.setEnabled(enabled);
        bandSeekbar3.setEnabled(enabled);
        bandSeekbar4.setEnabled(enabled);
        bandSeekbar5.setEnabled(enabled);
        // The selected state of the preset name view mirrors the switch.
        presetNameView.setSelected(enabled);
    }

    private void setLyricState(int lyricVisibility, int loadingVisibility, int emptyVisibility) {
        // Callers in this file pass exactly one VISIBLE among the three. Each call also hands the
        // current song's id, artist and duration to the empty view.
        lyricView.setVisibility(lyricVisibility);
        lyricLoadingView.setVisibility(loadingVisibility);
        lyricEmptyView.setVisibility(emptyVisibility);

        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            lyricEmptyView.setSong(song.getId(), song.getArtist(), song.getDuration());
        }
    }

    private void updatePresetName() {
        // Matching is by exact band values. The first preset with an equal array names the screen;
        // otherwise a fallback string shows. With a null or empty list, the text is left
        // unchanged. For example, bands {3,0,0,0,3} match only a preset with those same five
        // values in that order.
        if (presets != null && presets.size() > 0) {
            NamedItem item = null;
            for (Object object : presets) {
                NamedItem preset = (NamedItem) object;
                if (Arrays.equals(eqBands, preset.getBands())) {
                    item = preset;
                    break;
                }
            }
            if (item != null) {
                presetNameView.setText(item.getName());
            } else {
                presetNameView.setText(getResources().getString(2131886591));
            }
        }
    }

    /**
     * The parameter shadows the field. 0, or any value outside 1 to 6, paints all six buttons with
     * the second colour.
     */
    private void updatePresetHighlight(int selectedVolumeLevel) {
        int color1 = getResources().getColor(2131099733);
        int color2 = getResources().getColor(2131100931);
        presetButton1.setBackgroundColor(selectedVolumeLevel == 1 ? color1 : color2);
        presetButton2.setBackgroundColor(selectedVolumeLevel == 2 ? color1 : color2);
        presetButton3.setBackgroundColor(selectedVolumeLevel == 3 ? color1 : color2);
        presetButton4.setBackgroundColor(selectedVolumeLevel == 4 ? color1 : color2);
        presetButton5.setBackgroundColor(selectedVolumeLevel == 5 ? color1 : color2);
        presetButton6.setBackgroundColor(selectedVolumeLevel == 6 ? color1 : color2);
    }

    private void updateVisualizer() {
        // Acts only while resumed and visible, so background broadcasts do not start the
        // visualizer; onResume calls this again when the screen returns.
        if (isResumed() && isVisible()) {
            if (visualizerView != null) {
                if (PlayerController.isPlaying()) {
                    // While playing, the visualizer attaches to the player's audio session; when
                    // stopped, it gets session 0 and is turned off.
                    visualizerView.setActive(PlayerController.getAudioSessionId(), true);
                    StatsLogger.logVisualizerShown();
                } else {
                    visualizerView.setActive(0, false);
                }
            }
        }
    }

    private void bindBandSeekbars(EqVerticalSeekbar... seekbars) {
        // i is the argument position, captured as bandIndex for each listener.
        for (int i = 0; i < seekbars.length; i++) {
            EqVerticalSeekbar seekbar = seekbars[i];
            if (seekbar != null) {
                final int bandIndex = i;
                seekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
                    @Override
                    public void onTouchDisabled() {
                        showEqDisabledHint();
                    }

                    @Override
                    public void onProgressChanged(EqVerticalSeekbar seekBar, int progress, boolean formFiction) {
                        // Integer division truncates toward zero: 1350 gives -150 / 100 = -1, 1450
                        // gives 0, and 1720 gives 2. Positive levels get a plus sign, and zero and
                        // negatives print as is.
                        int level = (progress - 1500) / 100;
                        seekBar.setValue(level > 0 ? "+" + level : String.valueOf(level));

                        // Only changes flagged by formFiction update eqBands, re-match the preset
                        // name, log and vibrate; other changes just redraw the value text.
                        if (formFiction) {
                            eqBands[bandIndex] = level;

                            StatsLogger.logBandLevel(bandIndex, level);
                            updatePresetName();

                            if (EffectSettings.getInstance().isVibrationEnabled()) {
                                vibrator.vibrate(new long[]{0, 15}, -1);
                            }
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(EqVerticalSeekbar seekBar) {
                        // The whole band array is saved when a drag on any band slider ends.
                        VolumeController.saveBandLevels(getActivity(), eqBands);
                    }
                });
            }
        }
    }

    private void showControls() {
        // Fades from alpha 0 to 0.6 over 100 ms.
        AlphaAnimation animation = new AlphaAnimation(0, 0.6f);
        animation.setDuration(100);
        if (toolbarButton != null && toolbarButton.getVisibility() == View.GONE) {
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.startAnimation(animation);
        }
        if (bottomControlButton != null && bottomControlButton.getVisibility() == View.GONE) {
            // The bottom button comes back only when lyrics are enabled and the current song is
            // not radio.
            boolean lyricEnabled = EffectSettings.getInstance().isLyricEnabled()
                    && !isCurrentRadio();
            if (lyricEnabled) {
                bottomControlButton.setVisibility(View.VISIBLE);
                bottomControlButton.startAnimation(animation);
            }
        }

        if (playbackHandler != null) {
            // Clearing before re-posting restarts the 3-second auto-hide, so each tap that shows
            // the controls pushes the hide back.
            playbackHandler.removeMessages(MSG_HIDE_PLAYER);
            playbackHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAYER, 3000);
        }
    }

    private void hideControls() {
        AlphaAnimation animation = new AlphaAnimation(0.6f, 0);
        animation.setDuration(100);
        if (toolbarButton != null && toolbarButton.getVisibility() == View.VISIBLE) {
            toolbarButton.setVisibility(View.GONE);
            toolbarButton.startAnimation(animation);
        }
        if (bottomControlButton != null && bottomControlButton.getVisibility() == View.VISIBLE) {
            bottomControlButton.setVisibility(View.GONE);
            bottomControlButton.startAnimation(animation);
        }
        // A pending auto-hide is cancelled, since the controls are hidden now.
        if (playbackHandler != null) {
            playbackHandler.removeMessages(MSG_HIDE_PLAYER);
        }
    }

    private void selectPreset(int index) {
        // Refused with the disabled hint while the equalizer is off.
        if (!EqSettings.getInstance().enabled) {
            showEqDisabledHint();
            return;
        }
        // audioManager is fetched again if it is null at click time.
        if (audioManager == null) {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With the music stream at 0, the choice is refused with a toast and nothing changes.
        if (volume == 0) {
            ToastHelper.show(getActivity(), 2131886185);
            return;
        }
        // Tapping the chosen level again clears it: pressing button 3 twice goes to 3, then to 0.
        if (selectedVolumeLevel == index) {
            selectedVolumeLevel = 0;
        } else {
            selectedVolumeLevel = index;
        }
        updatePresetHighlight(selectedVolumeLevel);

        StatsLogger.logVolumeLevel(selectedVolumeLevel);

        // The new level, 0 included, is saved and applied through VolumeController after the
        // highlight is redrawn.
        VolumeController.setVolumeLevel(getActivity(), selectedVolumeLevel);
    }

    private void loadCover() {
        // Shows the default cover at once, then tries the URL from ArtUrlBuilder with Glide at 200
        // dp, centre-cropped. On failure it falls back to ArtworkFetcher; when that succeeds, it
        // saves the file path through MediaStoreHelper and loads that file the same way.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            loadDefaultCover();

            String url = ArtUrlBuilder.build(activity, song.getId(), song.getAlbumId());
            // Glide is given the application instance, so the request follows the application's
            // lifecycle rather than this fragment's. Every loaded bitmap is drawn with a
            // reflection from BitmapUtils.
            Glide.with(MyApplication.getInstance()).asBitmap()
                    .override(DisplayUtils.dpToPx(activity, 200))
                    .placeholder(2131231022)
                    .load(url)
                    .centerCrop()
                    .into(new ImageTarget() {
                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            try {
                                loadDefaultCover();
                                // The activity is read again inside the callback, since the
                                // fragment may have detached while the first load ran.
                                FragmentActivity currentActivity = getActivity();
                                if (currentActivity != null) {
                                    // song here is the one captured when loadCover was called.
                                    ArtworkFetcher.loadArtwork(currentActivity, song, new ArtworkFetcher.LoadCallback() {
                                        @Override
                                        public void onSuccess(String filePath, int source) {
                                            try {
                                                MediaStoreHelper.saveCoverUrl(currentActivity, song.getId(), 0, filePath);
                                                Glide.with(MyApplication.getInstance()).asBitmap()
                                                        .placeholder(2131231022)
                                                        .override(DisplayUtils.dpToPx(currentActivity, 200))
                                                        .load(filePath)
                                                        .centerCrop()
                                                        .into(new ImageTarget() {

                                                            public void showBitmap(Bitmap resource, ImageTransition transition) {
                                                                try {
                                                                    albumArt.setImageBitmap(BitmapUtils.createDefaultReflection(resource));
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onLoadFailed(Drawable placeholder) {
                                                                super.onLoadFailed(placeholder);
                                                                loadDefaultCover();
                                                            }

                                                            @Override
                                                            public void onResourceReady(Object resource, ImageTransition transition) {
                                                                showBitmap((Bitmap) resource, transition);
                                                            }

                                                            @Override
                                                            public void onLoadCleared(Drawable placeholder) {

                                                            }
                                                        });

                                                // The key "setLoadAlbum_" plus the song id records
                                                // the artwork source at most once per song.
                                                boolean showed = (Boolean) SharedPrefs.get(currentActivity, "setLoadAlbum_" + song.getId(), Boolean.FALSE);
                                                if (!showed) {
                                                    SharedPrefs.put(currentActivity, "setLoadAlbum_" + song.getId(), Boolean.TRUE);
                                                    // Source 0 and source 1 each log their own event
                                                    // name; any other source logs a third.
                                                    if (source == 0) {
                                                        ArgumentChecker.checkType("load_album_from_kuwo_success");
                                                    } else if (source == 1) {
                                                        ArgumentChecker.checkType("load_album_from_bing_success");
                                                    } else {
                                                        ArgumentChecker.checkType("load_album_fail");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            loadDefaultCover();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onResourceReady(Object resource, ImageTransition transition) {
                            showBitmap((Bitmap) resource, transition);
                        }

                        public void showBitmap(Bitmap resource, ImageTransition transition) {
                            try {
                                albumArt.setImageBitmap(BitmapUtils.createDefaultReflection(resource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } else {
            loadDefaultCover();
        }
    }

    private void loadDefaultCover() {
        // Skips work when the image view is missing or the fragment is detached.
        if (albumArt == null || getActivity() == null) {
            return;
        }
        try {
            // Builds the reflected bitmap only when there is no cached one or the cached one was
            // recycled.
            if (albumBitmap == null || albumBitmap.isRecycled()) {
                albumBitmap = BitmapUtils.createDefaultReflection(
                        BitmapFactory.decodeResource(getResources(), 2131231022));
            }
            albumArt.setImageBitmap(albumBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // If decoding or the reflection throws, the plain resource is shown without a
            // reflection.
            albumArt.setImageResource(2131231022);
        }
    }

    private void showEqDisabledHint() {
        // Acts only while the equalizer is off: a toast plus a pulse on the switch points the user
        // to it.
        if (!EqSettings.getInstance().enabled) {
            ToastHelper.show(getActivity(), 2131887888);
            ViewAnimator.pulse(eqSwitch);
        }
    }

    private void refreshProgress() {
        scheduleProgressUpdate();
    }

    /**
     * True only while the full lyric panel is on screen.
     */
    public boolean isLyricPanelShowing() {
        return lyricPanel != null && lyricPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the lyric panel if it is open. Returns whether it did, so a caller can tell if this
     * consumed something such as a back action.
     */
    public boolean hideLyricPanel() {
        if (lyricPanel != null && lyricPanel.getVisibility() == View.VISIBLE) {
            lyricPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Volume keys step the volume view up or down and return true; other keys, or no volume view
     * yet, return false for the caller to handle.
     */
    public boolean onVolumeKeyEvent(int keyCode) {
        if (volumeView != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeView.adjustProgress(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeView.adjustProgress(false);
                return true;
            }
        }
        return false;
    }

    public void scheduleProgressUpdate() {
        if (playbackHandler != null) {
            // Removing first leaves at most one MSG_PROGRESS pending after this call, so repeated
            // play-state broadcasts do not stack parallel 100 ms loops.
            playbackHandler.removeMessages(MSG_PROGRESS);
            playbackHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    private void showSavePresetDialog() {
        final View view = LayoutInflater.from(getActivity()).inflate(2131493225, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView so the custom view replaces the dialog's content.
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText.
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(false);

        final EditText input = (EditText) view.findViewById(2131297575);
        Button cancel = (Button) view.findViewById(2131296569);
        Button confirm = (Button) view.findViewById(2131297642);

        KeyboardUtil.showKeyboard(input);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(input);
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed before every check and before saving.
                final String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.show(getActivity(), 2131887433);
                    return;
                }
                // Names of 80 characters or more are refused, so 79 is the longest name accepted.
                if (name.length() >= 80) {
                    ToastHelper.show(getActivity(), 2131887432);
                    return;
                }

                for (int i = 0; i < presets.size(); i++) {
                    NamedItem preset = (NamedItem) presets.get(i);
                    // Duplicates are compared against trimmed existing names and are
                    // case-sensitive.
                    if (preset.getName().trim().equals(name)) {
                        ToastHelper.show(getActivity(), 2131887427);
                        return;
                    }
                }

                NamedItem preset = new NamedItem();
                preset.setName(name);
                // The preset gets its own copy of the current bands, so later drags do not change
                // it.
                preset.setBands(Arrays.copyOf(eqBands, eqBands.length));

                // A negative id from PresetStore.insert means failure, with an error toast. Only
                // on success is the preset added to presets and its name shown.
                int id = new PresetStore(getActivity()).insert(preset);
                if (id < 0) {
                    ToastHelper.show(getActivity(), 2131886774);
                } else {
                    preset.setId(id);
                    presets.add(preset);
                    presetNameView.setText(name);
                    ToastHelper.show(getActivity(), 2131887823);
                }
                KeyboardUtil.hideKeyboard(input);
                dialog.dismiss();
            }
        });
    }

    private void showRenamePresetDialog(final int i) {
        final View view = LayoutInflater.from(getActivity()).inflate(2131493011, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(false);

        final EditText input = (EditText) view.findViewById(2131297575);
        ImageView close = (ImageView) view.findViewById(2131296569);
        Button delete = (Button) view.findViewById(2131296704);
        Button confirm = (Button) view.findViewById(2131297642);

        // Preset i fills the input, and all three buttons act on position i in presets.
        NamedItem preset = (NamedItem) presets.get(i);
        input.setText(preset.getName());
        KeyboardUtil.showKeyboard(input);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(input);
                dialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes from the store by id first. If the screen was showing this preset's
                // name, it reverts to the fallback string.
                new PresetStore(getActivity()).delete(((NamedItem) presets.get(i)).getId());
                String name = presetNameView.getText().toString();
                if (name.equals(((NamedItem) presets.get(i)).getName())) {
                    presetNameView.setText(getResources().getString(2131886591));
                }
                // i is an int, so this removes by position; presets after it shift down one place.
                presets.remove(i);

                ToastHelper.show(getActivity(), 2131887823);
                KeyboardUtil.hideKeyboard(input);
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = input.getText().toString().trim();
                // Same empty, length and duplicate checks as the save dialog.
                if (TextUtils.isEmpty(newName)) {
                    ToastHelper.show(getActivity(), 2131887433);
                    return;
                }

                if (newName.length() >= 80) {
                    ToastHelper.show(getActivity(), 2131887432);
                    return;
                }

                for (int j = 0; j < presets.size(); j++) {
                    NamedItem preset = (NamedItem) presets.get(j);
                    if (preset.getName().trim().equals(newName)) {
                        ToastHelper.show(getActivity(), 2131887427);
                        return;
                    }
                }

                // The shown name follows the rename only when it was showing this preset.
                String name = presetNameView.getText().toString();
                if (name.equals(((NamedItem) presets.get(i)).getName())) {
                    presetNameView.setText(newName);
                }

                // The store is updated by id, then the in-memory item, so both hold newName.
                new PresetStore(getActivity()).rename(((NamedItem) presets.get(i)).getId(), newName);

                NamedItem preset = (NamedItem) presets.get(i);
                preset.setName(newName);

                ToastHelper.show(getActivity(), 2131887823);
                KeyboardUtil.hideKeyboard(input);
                dialog.dismiss();
            }
        });
    }

    private void showVideoQueue() {
        Song song = PlayerController.getCurrentSong();
        // Works only when the current song has type 7 and the queue is not empty.
        if (song == null || song.getType() != 7) {
            return;
        }

        List queues = PlayerController.getQueue();
        if (queues == null || queues.isEmpty()) {
            return;
        }

        List<MediaInfo> mVideoInfos = new ArrayList<>();
        int pIndex = 0;
        // Keeps only type 7 items, and pIndex is the current song's place in that filtered list.
        // For example, queue [A type 7, B other, C type 7 current] gives [A, C] with pIndex 1. If
        // no id matches, the index stays 0.
        for (int i = 0; i < queues.size(); i++) {
            Song song1 = (Song) queues.get(i);
            if (song1.getType() == 7) {
                MediaInfo info = new MediaInfo();
                info.setId(song1.getId());
                info.setTitle(song1.getTitle().toString());
                info.setArtist(song1.getArtist());
                info.setAlbumId(song1.getAlbumId());
                info.setPath(song1.getPath());
                mVideoInfos.add(info);

                if (song1.getId() == song.getId()) {
                    pIndex = mVideoInfos.size() - 1;
                }
            }
        }

        try {
            // Hands the filtered list to CenterProvider's controller with shuffle off; any
            // exception is printed and otherwise ignored.
            CenterProvider.get().getController().play(requireContext(), new PlaylistOptions.Builder()
                    .setShuffle(false)
                    .setSongs(mVideoInfos)
                    .setStartIndex(pIndex)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every return, the visualizer is re-evaluated and the visualizer and two-line lyric
        // views follow EffectSettings. The full lyric panel closes when lyrics are off.
        updateVisualizer();
        if (visualizerView != null) {
            visualizerView.setVisibility(EffectSettings.getInstance().isVisualizerEnabled() ? View.VISIBLE : View.GONE);
        }
        if (twoLyricView != null) {
            twoLyricView.setVisibility(EffectSettings.getInstance().isLyricEnabled() ? View.VISIBLE : View.GONE);
        }
        if (!EffectSettings.getInstance().isLyricEnabled()) {
            hideLyricPanel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the visualizer off while paused; onResume turns it back on if playing.
        if (visualizerView != null) {
            visualizerView.setActive(0, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wrapped because unregisterReceiver throws when the receiver is not registered.
        try {
            getContext().unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playbackHandler != null) {
            // Drops every pending progress and hide message so none runs against a destroyed view.
            playbackHandler.removeCallbacksAndMessages(null);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The banner in bannerContainer is released while the activity is still available.
            BannerAds.releaseBanner(activity, bannerContainer);
        }
    }

    /**
     * Public entry for refreshing song info, lyric timing and visualizer state together.
     */
    public void refreshPlayer() {
        updateMusicInfo();
        refreshProgress();
        updateVisualizer();
    }
}
