/*
 * Runs the controller's channel switch for one stereo pair on the loader's background call, and
 * turns a device exception into a logged false result, so the caller only ever gets a Boolean
 * back.
 */
package com.solrovia.playfi.speaker.ui.stereo.loader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

/**
 * Loader that switches the channels of a stereo pair. Its result is true when the speakers
 * switched.
 */
public class SwitchPairingLoader extends ResultLoader<Boolean> {

	private final PlayFiDevice2 stereoPair;

	public SwitchPairingLoader(Context context, PlayFiDevice2 stereoPair) {
		super(context);
		this.stereoPair = stereoPair;
	}

	@Override
	public String getLogTag() {
		return "SwitchPairingLoader";
	}

	@Override
	public Boolean loadInBackground() {
		try {
			// The controller's own answer is passed through, so false means either that the
			// controller refused or that the exception below was caught; the result can't tell
			// these apart.
			return PlayFiController.getInstance().switchStereoPair(stereoPair);
		} catch (PlayFiDevice2.DeviceException e) {
			AppLog.e(getLogTag(), "loadInBackground - the stereo pair " + stereoPair.getName() + " couldn't be switched: " + e);
			return false;
		}
	}
}
