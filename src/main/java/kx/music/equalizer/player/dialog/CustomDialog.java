package kx.music.equalizer.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog of the given size in pixels that shows the given view.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int width, int height, View view, int style) {
        super(context, style);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }
}
