package ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.musicplayer.support.EffectSettings;
import com.fenvaro.musicplayer8.R;

/**
 * Base of the library pages: they may hide their toolbar, and their views follow the touch
 * feedback setting.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The page's root view, as it is shown.
     */
    protected View wrapRootView(View root) {
        return root;
    }

    public void setToolbarShown(boolean shown) {
        View toolbar = getView() == null ? null : getView().findViewById(R.id.app_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Touches on the page vibrate only while vibration is on.
     */
    protected void applyEffectSetting(EffectSettings settings) {
        if (getView() != null) {
            getView().setHapticFeedbackEnabled(settings.isVibrationEnabled());
        }
    }
}
