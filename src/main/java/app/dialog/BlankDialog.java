/*
 * Shows the dialog_blank layout through BaseDialog and binds no views, so the dialog displays that
 * layout with no behaviour added.
 */
package app.dialog;

import base.BaseDialog;

import android.content.Context;
import android.view.View;

import kx.music.equalizer.player.R;

public class BlankDialog extends BaseDialog {

    protected BlankDialog(Context context) {
        super(context);
    }

    public static BlankDialog newInstance(Context context) {
        return new BlankDialog(context);
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_blank;
    }

    @Override
    protected void onViewCreated(View rootView) {

    }
}
