/*
 * Runs a bulk track deletion off the UI thread, reading the activity and ids from its
 * DeleteConfirmListener.
 */
package kx.music.equalizer.player.ui;

import kx.music.equalizer.player.MediaUtils;

class DeleteThreadRunnable implements Runnable {

	final DeleteConfirmListener listener;

	DeleteThreadRunnable(DeleteConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		MediaUtils.deleteTracks(listener.activity, listener.trackIds);
	}

}
