package com.solrovia.playfi.speaker.ui.stereo.loader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

/**
 * Loader that splits a stereo pair back into its two speakers. Its result is true when the pair
 * was removed.
 */
public class RemovePairingLoader extends ResultLoader<Boolean> {

	private final PlayFiDevice2 stereoPair;

	public RemovePairingLoader(Context context, PlayFiDevice2 stereoPair) {
		super(context);
		this.stereoPair = stereoPair;
	}

	@Override
	public String getLogTag() {
		return "RemovePairingLoader";
	}

	@Override
	public Boolean loadInBackground() {
		try {
			PlayFiController.getInstance().unlinkDevices(stereoPair, null);
			return true;
		} catch (PlayFiDevice2.DeviceException e) {
			AppLog.e(getLogTag(), "loadInBackground - the stereo pair couldn't be removed: " + e);
			return false;
		}
	}
}
