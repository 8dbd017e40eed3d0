/*
 * Builds a two-row vertical list in code, with no layout resource: an edit row and a cancel row,
 * each a padded TextView whose tap calls the listener set through setChoiceListener. The dialog
 * does not dismiss itself on either tap, so closing it is left to the listener.
 */
package kx.music.equalizer.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import kx.music.equalizer.player.pro.R;

/**
 * A track's choices: edit its tags, or cancel.
 */
public class ChoiceDialog extends Dialog {
    private ChoiceListener listener;

    public interface ChoiceListener {
        void onCancel();

        void onEdit();
    }

    public ChoiceDialog(Context context) {
        super(context);
    }

    public void setChoiceListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(item(R.string.edit, true));
        root.addView(item(android.R.string.cancel, false));
        setContentView(root);
    }

    /**
     * The flag picks the callback: true calls onEdit, false calls onCancel. The padding is in raw
     * pixels (48 at the sides, 32 top and bottom) and is not scaled by screen density.
     */
    private TextView item(int text, boolean edit) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(48, 32, 48, 32);
        view.setOnClickListener(v -> {
            if (edit) listener.onEdit();
            else listener.onCancel();
        });
        return view;
    }
}
