/*
 * Handles the buttons of the confirm dialog for clearing the now-playing queue. Only the positive
 * button acts: it asks the hosting activity to clear the queue, and every other button does
 * nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class QueueConfirmDialogListener implements DialogInterface.OnClickListener {

	final GooglePlayMusicNowPlayingQueueFragment fragment;

	QueueConfirmDialogListener(final GooglePlayMusicNowPlayingQueueFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
			// The fragment's activity must be a GooglePlayMusicNowPlayingQueueFragmentActivity, or
			// the cast throws ClassCastException.
			case DialogInterface.BUTTON_POSITIVE:

				//user has confirmed, clear the queue
				((GooglePlayMusicNowPlayingQueueFragmentActivity) fragment.getActivity()).clearQueue();
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				break;
			// This value and any button not listed are ignored, just like the negative button.
			case -4:

				break;
		}

	}

}
