package com.solrovia.playfi;

import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;

/**
 * Cover over the master volume bar while no speaker of the zone takes an absolute volume: a tap
 * on it says why the bar can't be used.
 */
class MasterVolumeBlockerListener implements View.OnClickListener {

	final PlayFiAppCompatActivityWithMasterVolume activity;

	MasterVolumeBlockerListener(PlayFiAppCompatActivityWithMasterVolume activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Toast.makeText(activity, R.string.Master_Volume_Not_Supported_core, Toast.LENGTH_SHORT).show();
	}
}
