/*
 * Displays a song's title, artist, album, formatted size, formatted duration and file path as
 * read-only text. The cancel button closes it. The edit button opens EditSongDialog for the same
 * song and activity, then closes this dialog.
 */
package app.dialog;

import base.BaseDialog;

import utils.Formatter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import kx.music.equalizer.player.R;

import model.Song;

public class SongInfoDialog extends BaseDialog {
    private Activity activity;
    private Song song;

    public SongInfoDialog(Activity activity, Song song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    public static SongInfoDialog newInstance(Activity activity, Song song) {
        return new SongInfoDialog(activity, song);
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_track_detail;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // A null song leaves the views unfilled and both buttons without handlers.
        if (song == null) return;

        TextView title = rootView.findViewById(R.id.tv_track_title);
        TextView artist = rootView.findViewById(R.id.tv_track_artist);
        TextView album = rootView.findViewById(R.id.tv_track_album);
        TextView size = rootView.findViewById(R.id.tv_track_size);
        TextView duration = rootView.findViewById(R.id.tv_track_duration);
        TextView path = rootView.findViewById(R.id.tv_file_path);
        TextView negative = rootView.findViewById(R.id.dialog_negative_btn);
        TextView positive = rootView.findViewById(R.id.btn_edit);

        title.setText(song.getTitle());
        artist.setText(song.getArtist());
        album.setText(song.getAlbum());
        // Size and duration go through Formatter, so the raw values from Song are never shown
        // directly.
        size.setText(Formatter.formatSize(song.getSize()));
        duration.setText(Formatter.formatDuration(song.getDuration()));
        path.setText(song.getPath());

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongInfoDialog.this.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is shown before this one closes, so the two dialogs swap with no
                // gap.
                EditSongDialog.newInstance(activity, song).show();
                SongInfoDialog.this.dismiss();
            }
        });
    }
}
