/*
 * Asks for a playlist name, checks it, and fills the playlist under that name with either a list
 * of song objects or an array of song ids. The watcher enables the confirm button only while the
 * field has text. The confirm handler trims the name, rejects an empty or overlong name, and
 * rejects a name already found among the loaded playlists. It then resolves the playlist id by
 * name, adds the songs, broadcasts UPDATE_PLAYLIST, dismisses the dialog and finally notifies the
 * optional listener.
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

public class CreatePlaylistDialog extends BaseDialog {
    private Activity activity;
    /**
     * Set only by the id-array constructor; used when songs is null or empty.
     */
    private long[] songIds;
    /**
     * Set only by the list constructor; takes priority over songIds when it has elements.
     */
    private List songs;
    /**
     * May be null, in which case no callback fires after creation.
     */
    private Listener listener;

    public interface Listener {
        void onFinished();
    }

    public CreatePlaylistDialog(Activity activity, List songs, Listener listener) {
        super(activity);
        this.activity = activity;
        this.songs = songs;
        this.listener = listener;
    }

    public CreatePlaylistDialog(Activity activity, long[] songIds, Listener listener) {
        super(activity);
        this.activity = activity;
        this.songIds = songIds;
        this.listener = listener;
    }

    public static CreatePlaylistDialog newInstanceForList(Activity activity, List songs,
                                                          Listener listener) {
        return new CreatePlaylistDialog(activity, songs, listener);
    }

    /**
     * Passes a null listener, so callers of this factory get no onFinished callback.
     */
    public static CreatePlaylistDialog newInstanceForIds(Activity activity, long[] songIds) {
        return new CreatePlaylistDialog(activity, songIds,null);
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_create_playlist;
    }

    @Override
    protected void onViewCreated(View rootView) {
        EditText edit = rootView.findViewById(R.id.edittext_playlist_name);
        TextView negative = rootView.findViewById(R.id.dialog_negative_btn);
        TextView positive = rootView.findViewById(R.id.dialog_positive_btn);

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
        // The watcher is attached first, so this empty text runs afterTextChanged and the confirm
        // button starts disabled.
        edit.setText("");
        focusInput(edit);

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatePlaylistDialog.this.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastHelper.show(activity, R.string.playlist_name_empty);
                    return;
                }
                // The trimmed name must be under 100 characters: 99 passes, 100 is rejected.
                if (name.length() >= 100) {
                    ToastHelper.show(activity, R.string.file_name_limit);
                    return;
                }
                // Each element is cast to Playlist2, and names are compared exactly, so a name
                // that differs only in case is not treated as a duplicate.
                List medias = MediaListLoader.loadMediaList(activity, true);
                for (int i = 0; i < medias.size(); i++) {
                    if (name.equals(((Playlist2) medias.get(i)).getName())) {
                        ToastHelper.show(activity, R.string.playlist_exists);
                        return;
                    }
                }
                long playlistId = PlaylistUtils.getPlaylistIdByName(activity, name);
                // A non-empty song list wins; with no list and null ids, nothing is added, but the
                // broadcast and the success toast still follow.
                if (songs != null && !songs.isEmpty()) {
                    MediaListLoader.indexOfMedia(activity, songs, playlistId);
                } else if (songIds != null) {
                    PlaylistUtils.addToPlaylist(activity, songIds, playlistId);
                }
                // Tells receivers of UPDATE_PLAYLIST to reload their playlist data.
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                ToastHelper.show(activity, R.string.add_playlist_complete);
                CreatePlaylistDialog.this.dismiss();
                // Runs after dismiss, so the callback sees the dialog already closed.
                if (listener != null) listener.onFinished();
            }
        });
    }
}
