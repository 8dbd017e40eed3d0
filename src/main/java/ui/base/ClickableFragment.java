/*
 * Base for fragments that inflate a layout chosen by the subclass and pass the created view to
 * bindViews. Clicks from registered views are routed to onViewClicked along with the view's id.
 */
package ui.base;

import app.musicplayer.support.EffectSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.fragment.BaseFragment;

public abstract class ClickableFragment extends BaseFragment {
    public abstract void bindViews(View view);

    public abstract int getLayoutId();

    public void onViewClicked(View view, int i) {
    }

    /**
     * Null views are skipped, so optional views can be passed without checks.
     */
    public void setClickListeners(View... viewArr) {
        for (View view : viewArr) {
            if (view != null) {
                view.setOnClickListener(v -> onViewClicked(v, v.getId()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return wrapRootView(layoutInflater.inflate(getLayoutId(), viewGroup, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current effect setting on every resume, not only the first time the
        // fragment is shown.
        applyEffectSetting(EffectSettings.getInstance().getCurrent());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
    }
}
