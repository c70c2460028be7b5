package com.solrovia.playfi;

import android.widget.SeekBar;

/**
 * Master volume bar of a screen: dragging it sets the volume of every speaker in the current
 * zone, and the screen hears the new volume.
 */
class MasterVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final PlayFiAppCompatActivityWithMasterVolume activity;

	MasterVolumeSeekBarListener(PlayFiAppCompatActivityWithMasterVolume activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by the code (e.g. a refresh from the speakers) is not sent back.
		if (fromUser) {
			SpeakerController.setVolume(progress, activity.zoneManager.getCurrentZone());
			activity.onMasterVolumeChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		SpeakerController.setVolume(seekBar.getProgress(), activity.zoneManager.getCurrentZone());
		activity.onMasterVolumeChanged(seekBar.getProgress());
	}
}
