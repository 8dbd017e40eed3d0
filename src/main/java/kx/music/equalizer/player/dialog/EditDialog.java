/*
 * Shows a track's three tags in editable fields from the dialog_track_edit layout that BaseDialog
 * inflates, and hands the edited text to the listener on save. The starting values are fixed at
 * construction. The listener may be set at any time before a button is tapped; with none set, both
 * buttons do nothing.
 */
package kx.music.equalizer.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import base.BaseDialog;
import kx.music.equalizer.player.pro.R;

/**
 * Edits a track's title, artist and album; the listener saves them.
 */
public class EditDialog extends BaseDialog {
    /**
     * These are only the initial field contents; edits live in the EditText views and are read
     * when save is tapped.
     */
    private final String title, artist, album;
    private EditListener listener;

    public interface EditListener {
        void onCancel();

        void onSave(String title, String artist, String album);
    }

    public EditDialog(Context context, String title, String artist, String album) {
        super(context);
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public void setOnEditListener(EditListener listener) {
        this.listener = listener;
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_track_edit;
    }

    @Override
    protected void onViewCreated(View rootView) {
        EditText titleText = rootView.findViewById(R.id.tv_track_title);
        EditText artistText = rootView.findViewById(R.id.tv_track_artist);
        EditText albumText = rootView.findViewById(R.id.tv_track_album);
        titleText.setText(title);
        artistText.setText(artist);
        albumText.setText(album);
        rootView.findViewById(R.id.dialog_negative_btn).setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
        // All three fields are read at tap time, so the listener gets whatever the user typed,
        // empty strings included.
        rootView.findViewById(R.id.btn_save).setOnClickListener(v -> {
            if (listener != null) listener.onSave(titleText.getText().toString(),
                    artistText.getText().toString(), albumText.getText().toString());
        });
    }
}
