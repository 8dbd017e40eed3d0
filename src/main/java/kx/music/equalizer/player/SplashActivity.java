/*
 * Launch screen that has AbstractLaunchActivity ask for storage and audio-recording permissions
 * and names MainActivity as the screen to open, with the splash itself turned off.
 */
package kx.music.equalizer.player;

import android.Manifest;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class SplashActivity extends AbstractLaunchActivity {
    @Override
    protected Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base setup throws, the error message is sent to Umeng analytics as
        // "splashActivity_exception" and the screen closes instead of crashing.
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            MobclickAgent.onEvent(this, "splashActivity_exception", t.getMessage());
            finish();
        }
    }

    @Override
    protected boolean shouldShowSplash() {
        return false;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    protected void initData() {
    }
}
