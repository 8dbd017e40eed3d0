/*
 * Lets the user edit a song's title, artist and album in three fields prefilled from the Song. The
 * save button passes the raw texts to save, which checks them and only then writes them through
 * MusicDialogs.editSongInfo with the song's id and path. The dialog stays open while any check
 * fails, so the user can correct the input. If the Song is null, nothing is bound.
 */
package app.dialog;

import base.BaseDialog;

import utils.ToastHelper;

import app.edit.MusicDialogs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kx.music.equalizer.player.R;

import model.Song;

public class EditSongDialog extends BaseDialog {
    private Activity activity;
    private Song song;

    public EditSongDialog(Activity activity, Song song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    public static EditSongDialog newInstance(Activity activity, Song song) {
        return new EditSongDialog(activity, song);
    }

    /**
     * The checks run in order and the first failure shows its toast and returns: a blank field,
     * any field of 100 or more characters, or any field containing a comma. The length check uses
     * the untrimmed text, so surrounding spaces count toward the limit. For example, a
     * 98-character title plus two trailing spaces is rejected.
     */
    private void save(Song song, String title, String artist, String album) {
        if (title.trim().isEmpty()) {
            Toast.makeText(activity, R.string.tag_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (artist.trim().isEmpty()) {
            Toast.makeText(activity, R.string.tag_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (album.trim().isEmpty()) {
            Toast.makeText(activity, R.string.tag_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (album.length() >= 100 || artist.length() >= 100 || title.length() >= 100) {
            Toast.makeText(activity, R.string.file_name_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (title.contains(",") || artist.contains(",") || album.contains(",")) {
            ToastHelper.show(activity, R.string.not_support_special_char);
            return;
        }
        // The album is passed before the artist here, unlike in this method's own parameter order.
        MusicDialogs.editSongInfo(activity, song.getId(), title, album, artist, song.getPath());
        dismiss();
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_track_edit;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // Returning early leaves every view unbound, including the cancel button.
        if (song == null) return;

        EditText title = rootView.findViewById(R.id.tv_track_title);
        EditText artist = rootView.findViewById(R.id.tv_track_artist);
        EditText album = rootView.findViewById(R.id.tv_track_album);
        TextView negative = rootView.findViewById(R.id.dialog_negative_btn);
        TextView positive = rootView.findViewById(R.id.btn_save);

        title.setText(song.getTitle());
        artist.setText(song.getArtist());
        album.setText(song.getAlbum());
        // Places each cursor after the prefilled text.
        title.setSelection(title.getText().length());
        artist.setSelection(artist.getText().length());
        album.setSelection(album.getText().length());

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSongDialog.this.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(EditSongDialog.this.song, title.getText().toString(),
                        artist.getText().toString(), album.getText().toString());
            }
        });
    }
}
