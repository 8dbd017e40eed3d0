package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import kx.music.equalizer.player.pro.R;

/**
 * Base of the dialog screens: the subclass gives the layout and binds its views; clicks on the
 * views it registers come to onViewClick. A full-screen one covers the whole window.
 */
public abstract class BaseFragment extends DialogFragment {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void onViewClick(View v, int viewId) {
    }

    protected boolean isFullScreen() {
        return false;
    }

    public void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(v -> onViewClick(v, v.getId()));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
