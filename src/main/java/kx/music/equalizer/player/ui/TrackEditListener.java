/*
 * Relays the edit dialog's buttons: cancel just dismisses it, and save hands the new title, artist
 * and album, with the menu's track id, to the browsing activity.
 */
package kx.music.equalizer.player.ui;

import kx.music.equalizer.player.dialog.EditDialog;

class TrackEditListener implements EditDialog.EditListener {
    final TrackMenuListener menuListener;
    final EditDialog dialog;

    TrackEditListener(TrackMenuListener r, EditDialog d) {
        menuListener = r;
        dialog = d;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onSave(String title, String artist, String album) {
        menuListener.activity.saveTrackInfo(dialog, menuListener.trackId, title, artist, album, menuListener.activity.trackAdapter);
    }
}
