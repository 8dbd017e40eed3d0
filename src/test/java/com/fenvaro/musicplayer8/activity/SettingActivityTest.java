/*
 * Opens the settings screen and checks that it hosts the settings fragment and closes on its back
 * button.
 */
package com.fenvaro.musicplayer8.activity;

import static org.junit.Assert.assertTrue;

import app.fragment.SettingsFragment;
import kx.music.equalizer.player.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Looping;

/**
 * The settings screen: the settings list under a toolbar whose back button closes it.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void hostsTheSettingsAndGoesBack() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Gives the fragment transaction time to run before the fragment is looked up.
        Looping.idleFor(100);
        // The framework fragment manager is read here, which is why the deprecation warning is
        // suppressed.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
        assertTrue(fragment.isResumed() && fragment.findPreference("enable_lockscreen") != null);
        settings.findViewById(R.id.toolbar_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
