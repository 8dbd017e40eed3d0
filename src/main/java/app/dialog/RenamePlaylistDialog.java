/*
 * Renames an existing playlist by reusing the create-playlist layout with a rename title. The
 * field is prefilled with the current name, and a watcher enables the confirm button only while
 * the field has text. On confirm, the trimmed name must be non-empty, under 100 characters, and
 * absent from the loaded playlists. Only then is the playlist with the stored id renamed,
 * UPDATE_PLAYLIST broadcast, a toast shown and the dialog dismissed.
 */
package app.dialog;

import base.BaseDialog;

import utils.ToastHelper;

import app.db.PlaylistUtils;

import app.musicplayer.support.ViewUtils;

import app.store.MediaListLoader;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kx.music.equalizer.player.R;

import model.Playlist2;

import java.util.List;

public class RenamePlaylistDialog extends BaseDialog {
    private Activity activity;
    private String name;
    /**
     * Identifies the playlist to rename; the name shown is only the starting text.
     */
    private long playlistId;

    public RenamePlaylistDialog(Activity activity, String name, long playlistId) {
        super(activity);
        this.activity = activity;
        this.name = name;
        this.playlistId = playlistId;
    }

    public static RenamePlaylistDialog newInstance(Activity activity, String name, long playlistId) {
        return new RenamePlaylistDialog(activity, name, playlistId);
    }

    @Override
    protected int layoutResId() {
        // Shares its layout with CreatePlaylistDialog; the title is overwritten in onViewCreated.
        return R.layout.dialog_create_playlist;
    }

    @Override
    protected void onViewCreated(View rootView) {
        TextView title = rootView.findViewById(R.id.tv_dialog_title);
        EditText edit = rootView.findViewById(R.id.edittext_playlist_name);
        TextView negative = rootView.findViewById(R.id.dialog_negative_btn);
        TextView positive = rootView.findViewById(R.id.dialog_positive_btn);

        title.setText(R.string.dialog_rename_playlist_title);
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int before, int s) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int s) {
            }

            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    ViewUtils.setInputBackground(edit, R.drawable.dialog_edit_text,
                            false);
                    setButtonEnabled(positive, false);
                } else {
                    ViewUtils.setInputBackground(edit, R.drawable.dialog_edit_text,
                            true);
                    setButtonEnabled(positive, true);
                }
            }
        });
        // Set after the watcher is attached, so the button state matches the prefilled name; a
        // null or empty name leaves it disabled.
        edit.setText(name);
        // Moves the cursor to the end so typing appends to the old name.
        edit.setSelection(edit.getText().length());
        focusInput(edit);

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenamePlaylistDialog.this.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = edit.getText().toString().trim();
                if (newName.isEmpty()) {
                    ToastHelper.show(activity, R.string.playlist_name_empty);
                    return;
                }
                // Trimmed length 99 passes, 100 is rejected.
                if (newName.length() >= 100) {
                    ToastHelper.show(activity, R.string.file_name_limit);
                    return;
                }
                // Names are compared exactly against every loaded Playlist2.
                List medias = MediaListLoader.loadMediaList(activity, true);
                for (int i = 0; i < medias.size(); i++) {
                    if (newName.equals(((Playlist2) medias.get(i)).getName())) {
                        ToastHelper.show(activity, R.string.playlist_exists);
                        return;
                    }
                }
                PlaylistUtils.renamePlaylist(activity, newName, playlistId);
                // Lets receivers of UPDATE_PLAYLIST reload the renamed entry.
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                ToastHelper.show(activity, R.string.rename_playlist_complete);
                RenamePlaylistDialog.this.dismiss();
            }
        });
    }
}
