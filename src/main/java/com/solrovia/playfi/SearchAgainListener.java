package com.solrovia.playfi;

import android.content.DialogInterface;

/**
 * "Search again" of the dialog that no speakers were found: the dialog closes and the search
 * for speakers starts again.
 */
class SearchAgainListener implements DialogInterface.OnClickListener {

	final PlayFiAppCompatActivityWithMasterVolume activity;

	SearchAgainListener(PlayFiAppCompatActivityWithMasterVolume activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.noSpeakersFoundShowing = false;
		activity.startSpeakerPolling();
	}
}
