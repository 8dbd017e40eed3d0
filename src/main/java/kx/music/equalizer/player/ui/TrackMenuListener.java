/*
 * Handles the track menu dialog: cancel dismisses it, and edit dismisses it and opens an edit
 * dialog prefilled with the stored title, artist and album.
 */
package kx.music.equalizer.player.ui;

import android.view.Window;

import kx.music.equalizer.player.dialog.ChoiceDialog;
import kx.music.equalizer.player.dialog.EditDialog;

class TrackMenuListener implements ChoiceDialog.ChoiceListener {
    final TrackBrowserRecyclerActivity activity;
    final ChoiceDialog dialog;
    final String title, artist, album;
    final long trackId;

    TrackMenuListener(TrackBrowserRecyclerActivity a, ChoiceDialog d, String t, String ar, String al, long id) {
        activity = a;
        dialog = d;
        title = t;
        artist = ar;
        album = al;
        trackId = id;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onEdit() {
        dialog.dismiss();
        EditDialog d = new EditDialog(activity, title, artist, album);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.show();
        // The edit listener is attached after show and keeps this object, so a save can reach the
        // activity and track id stored here.
        d.setOnEditListener(new TrackEditListener(this, d));
    }
}
