/*
 * Builds the settings screen from a preference XML resource and keeps each check box in step with
 * values held by PlayerSettings and EffectSettings. onCreate looks up every preference by key,
 * copies the stored values into the boxes, and routes all changes and clicks back to this class.
 * It also registers a receiver so the desktop-lyric box follows broadcast changes.
 * onPreferenceChange saves each toggle through the matching settings setter and returns false, so
 * the framework does not store the new value itself. Clicks open sharing, update checks, privacy,
 * feedback, track filtering or the ads privacy form, and onResume shows or hides that last entry
 * as the ads helper requires.
 */
package app.fragment;

import promotion.UpdateChecker;

import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.PlayerSettings;

import app.music.artwork.MediaStoreHelper;

import permission.OverlayPermission;

import compat.ColorResolver;

import com.fenvaro.music.base.net.utils.DisplayUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ListView;

import com.fenvaro.musicbase.activity.SuspensionPermissionActivity;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Bound to "desktop_lyric" and backed by PlayerSettings.showLyric, unlike lyricSwitchPref,
     * which is backed by EffectSettings.
     */
    private CheckBoxPreference lyricSwitch;
    private CheckBoxPreference shakeSwitch;
    private CheckBoxPreference swipeBackSwitch;
    private CheckBoxPreference vibrationSwitch;
    private CheckBoxPreference visualizerSwitch;
    private CheckBoxPreference lyricSwitchPref;
    private CheckBoxPreference fadeSwitch;
    private CheckBoxPreference lockscreenSwitch;
    private CheckBoxPreference lockscreenAlbumSwitch;
    private Preference trackFilterPref;
    private Preference sharePref;
    private Preference checkUpdatePref;
    private Preference feedBackPref;
    private Preference privacyPolicyPref;
    /**
     * Kept even while removed from the screen, so onResume can add the same object back.
     */
    private Preference privacyOptionsPref;

    /**
     * The box is re-read from PlayerSettings rather than taken from the intent.
     */
    private BroadcastReceiver lyricReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH".equals(action)) {
                if (lyricSwitch != null) {
                    lyricSwitch.setChecked(PlayerSettings.getInstance().showLyric);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key looked up below must exist in this resource, and must be a CheckBoxPreference
        // where cast. Otherwise the casts, or the later setChecked and listener calls, fail.
        addPreferencesFromResource(2132082700);
        lyricSwitch = (CheckBoxPreference) findPreference("desktop_lyric");
        shakeSwitch = (CheckBoxPreference) findPreference("enable_shake");
        swipeBackSwitch = (CheckBoxPreference) findPreference("enable_swipe_back");
        vibrationSwitch = (CheckBoxPreference) findPreference("enable_vibration");
        visualizerSwitch = (CheckBoxPreference) findPreference("enable_visualizer");
        lyricSwitchPref = (CheckBoxPreference) findPreference("enable_lyric");
        fadeSwitch = (CheckBoxPreference) findPreference("enable_fade");
        lockscreenSwitch = (CheckBoxPreference) findPreference("enable_lockscreen");
        lockscreenAlbumSwitch = (CheckBoxPreference) findPreference("lockscreen_album");
        trackFilterPref = (Preference) findPreference("track_filter");
        sharePref = (Preference) findPreference("share");
        checkUpdatePref = (Preference) findPreference("check_update");
        feedBackPref = (Preference) findPreference("feed_back");
        privacyPolicyPref = (Preference) findPreference("privacy_policy");
        privacyOptionsPref = (Preference) findPreference("privacyOptionsForm");

        // syncPreferences and bindListeners dereference every field, so they run only after all
        // lookups are done.
        syncPreferences();
        bindListeners();
        registerLyricReceiver();
    }

    /**
     * Stored settings overwrite whatever state the XML gave these boxes, so the screen always
     * opens showing the singletons' current values.
     */
    private void syncPreferences() {
        lyricSwitch.setChecked(PlayerSettings.getInstance().showLyric);
        shakeSwitch.setChecked(EffectSettings.getInstance().isShakeEnabled());
        swipeBackSwitch.setChecked(EffectSettings.getInstance().isSwipeBackEnabled());
        vibrationSwitch.setChecked(EffectSettings.getInstance().isVibrationEnabled());
        visualizerSwitch.setChecked(EffectSettings.getInstance().isVisualizerEnabled());
        
        lyricSwitchPref.setChecked(EffectSettings.getInstance().isLyricEnabled());
        fadeSwitch.setChecked(EffectSettings.getInstance().isFadeEnabled());
        lockscreenSwitch.setChecked(EffectSettings.getInstance().isLockscreenEnabled());
        lockscreenAlbumSwitch.setChecked(EffectSettings.getInstance().isLockscreenAlbumEnabled());
    }

    /**
     * This class serves as the single change listener for all check boxes and the single click
     * listener for the action entries; both dispatch on the preference key.
     */
    private void bindListeners() {
        lyricSwitch.setOnPreferenceChangeListener(this);
        shakeSwitch.setOnPreferenceChangeListener(this);
        swipeBackSwitch.setOnPreferenceChangeListener(this);
        vibrationSwitch.setOnPreferenceChangeListener(this);
        visualizerSwitch.setOnPreferenceChangeListener(this);

        lyricSwitchPref.setOnPreferenceChangeListener(this);
        fadeSwitch.setOnPreferenceChangeListener(this);
        lockscreenSwitch.setOnPreferenceChangeListener(this);
        lockscreenAlbumSwitch.setOnPreferenceChangeListener(this);

        trackFilterPref.setOnPreferenceClickListener(this);
        sharePref.setOnPreferenceClickListener(this);
        checkUpdatePref.setOnPreferenceClickListener(this);
        feedBackPref.setOnPreferenceClickListener(this);
        privacyPolicyPref.setOnPreferenceClickListener(this);
        privacyOptionsPref.setOnPreferenceClickListener(this);
    }

    private void registerLyricReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH");
        // From API 33 (TIRAMISU) the registration passes an explicit flags value; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(lyricReceiver, filter, 2);
        } else {
            getActivity().registerReceiver(lyricReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped because unregisterReceiver throws if the receiver was never registered or
        // getActivity() returns null here; the error is only printed.
        try {
            getActivity().unregisterReceiver(lyricReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every branch sets its own box and saves through a settings singleton, because the false
     * returned at the end stops the framework from changing the value. Keys that match no branch
     * are ignored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        String key = preference.getKey();

        if ("enable_shake".equals(key)) {
            boolean enable = (Boolean) objValue;
            shakeSwitch.setChecked(enable);
            EffectSettings.getInstance().setShakeEnabled(getActivity(), enable);
        } else if ("enable_swipe_back".equals(key)) {
            boolean enable = (Boolean) objValue;
            swipeBackSwitch.setChecked(enable);
            EffectSettings.getInstance().setSwipeBackEnabled(getActivity(), enable);
        } else if ("enable_vibration".equals(key)) {
            boolean enable = (Boolean) objValue;
            vibrationSwitch.setChecked(enable);
            EffectSettings.getInstance().setVibrationEnabled(getActivity(), enable);
        } else if ("enable_visualizer".equals(key)) {
            boolean enable = (Boolean) objValue;
            visualizerSwitch.setChecked(enable);
            EffectSettings.getInstance().setVisualizerEnabled(getActivity(), enable);
        } else if ("enable_lyric".equals(key)) {
            boolean enable = (Boolean) objValue;
            lyricSwitchPref.setChecked(enable);
            EffectSettings.getInstance().setLyricEnabled(getActivity(), enable);
        } else if ("enable_fade".equals(key)) {
            boolean enable = (Boolean) objValue;
            fadeSwitch.setChecked(enable);
            EffectSettings.getInstance().setFadeEnabled(getActivity(), enable);
        } else if ("enable_lockscreen".equals(key)) {
            boolean enable = (Boolean) objValue;
            lockscreenSwitch.setChecked(enable);
            EffectSettings.getInstance().setLockscreenEnabled(getActivity(), enable);
        } else if ("lockscreen_album".equals(key)) {
            boolean enable = (Boolean) objValue;
            lockscreenAlbumSwitch.setChecked(enable);
            EffectSettings.getInstance().setLockscreenAlbumEnabled(getActivity(), enable);
        } else if ("desktop_lyric".equals(key)) {
            boolean enable = (Boolean) objValue;
            // Turning desktop lyric on needs the overlay permission. With it, lyrics are shown
            // unlocked, UPDATE_LYRIC_STATE is broadcast and the box is ticked. Without it, the
            // permission activity opens and the box stays unticked.
            if (enable) {
                if (OverlayPermission.getInstance().isGranted(getActivity())) {
                    PlayerSettings.getInstance().setShowLyric(getActivity(), true);
                    PlayerSettings.getInstance().setLockLyric(getActivity(), false);
                    getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
                    lyricSwitch.setChecked(true);
                }else{
                    Intent intent = new Intent(getActivity(), SuspensionPermissionActivity.class);
                    // A new-task flag is added before the permission activity is started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("permissionType", 101);
                    startActivity(intent);
                }
            } else {
                // Turning it off needs no permission: both the show and lock flags are cleared and
                // the state change is broadcast.
                PlayerSettings.getInstance().setShowLyric(getActivity(), false);
                PlayerSettings.getInstance().setLockLyric(getActivity(), false);
                getActivity().sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
                lyricSwitch.setChecked(false);
            }
        }

        // False leaves each box at the state the branches above set.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if ("share".equals(key)) {
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            textIntent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887742));
            textIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(2131887743));
            // The share chooser is titled with the hosting activity's title.
            startActivity(Intent.createChooser(textIntent, getActivity().getTitle()));
        } else if ("check_update".equals(key)) {
            UpdateChecker.checkUpdate(getActivity());
        } else if ("privacy_policy".equals(key)) {
            PrivacyActivity.start(getActivity(), getString(2131887563));
        } else if ("feed_back".equals(key)) {
            // Passes AppCompatDelegate's current default night mode to the feedback screen.
            FeedbackActivity.start(getActivity(), androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        }else if ("track_filter".equals(key)) {
            MediaStoreHelper.openTrackFilter(getActivity());
        } else if ("privacyOptionsForm".equals(key)) {
            com.fenvaro.promotion.ads.helper.AdsHelper.getInstance(getActivity().getApplication()).showPrivacyOptionsForm(getActivity());
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the privacy-options entry is added when required and absent,
        // and removed when not required and present. Presence is tested with findPreference, so
        // repeated resumes never add it twice.
        if (privacyOptionsPref != null) {
            PreferenceGroup otherCategory = (PreferenceGroup) findPreference("other_setting");
            boolean isPrivacyOptionsRequired = com.fenvaro.promotion.ads.helper.AdsHelper.getInstance(getActivity().getApplication()).isPrivacyOptionsRequired();
            boolean hasFormPreference = findPreference("privacyOptionsForm") != null;
            if (isPrivacyOptionsRequired && !hasFormPreference) {
                // If the "other_setting" group is missing, nothing is added or removed.
                if (otherCategory != null) {
                    otherCategory.addPreference(privacyOptionsPref);
                }
            } else if (!isPrivacyOptionsRequired && hasFormPreference) {
                if (otherCategory != null) {
                    otherCategory.removePreference(privacyOptionsPref);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // android.R.id.list is the ListView in which a PreferenceFragment shows its entries; if it
        // is absent, the default dividers stay.
        ListView list = (ListView) view.findViewById(android.R.id.list);
        if (list != null) {
            list.setDivider(new ColorDrawable(ColorResolver.getColor(getActivity(), 2131100932)));
            // The divider height is 0.3 dp converted to pixels by DisplayUtils.
            list.setDividerHeight(DisplayUtils.dpToPx(getActivity(), 0.3f));
        }
    }
}
