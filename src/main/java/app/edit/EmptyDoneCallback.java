/*
 * A CreatePlaylistDialog listener whose completion callback does nothing at all.
 */
package app.edit;

import app.dialog.CreatePlaylistDialog;

class EmptyDoneCallback implements CreatePlaylistDialog.Listener {
    @Override
    public void onFinished() {
    }
}
