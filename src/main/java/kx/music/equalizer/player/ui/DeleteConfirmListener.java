/*
 * Handles the confirm button of the delete dialog built by
 * TrackBrowserRecyclerActivity.confirmDelete. A single track is deleted on the calling thread;
 * several are deleted through DeleteThreadRunnable on a new thread.
 */
package kx.music.equalizer.player.ui;

import android.content.DialogInterface;

import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.common.callback.DeleteCallback;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final boolean singleTrack;
	final TrackBrowserRecyclerActivity activity;
	final long trackId;
	final long[] trackIds;
	final DeleteCallback callback;

	DeleteConfirmListener(TrackBrowserRecyclerActivity activity, boolean isSingle, long id, long[] ids, DeleteCallback callback) {
		this.activity = activity;
		singleTrack = isSingle;
		trackId = id;
		trackIds = ids;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (singleTrack) {
			MediaUtils.deleteTrack(activity, trackId);
		} else {
			// Bulk delete on a new thread
			new Thread(new DeleteThreadRunnable(this)).start();
		}
		// The dialog closes and onDeleted fires at once, so after a bulk delete the callback can
		// run before the background deletion has ended.
		dialog.dismiss();
		callback.onDeleted();
	}
}
