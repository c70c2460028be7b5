package com.solrovia.playfi.speaker.ui.stereo.loader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

/**
 * Loader that makes a stereo pair of two speakers under the given name: the left device plays
 * the left channel and the right device the right one. Its result is true when the pair was made.
 */
public class CreateStereoPairSimpleLoader extends ResultLoader<Boolean> {

	private final String name;
	private final PlayFiDevice2 leftDevice;
	private final PlayFiDevice2 rightDevice;

	public CreateStereoPairSimpleLoader(Context context, String name, PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice) {
		super(context);
		this.name = name;
		this.leftDevice = leftDevice;
		this.rightDevice = rightDevice;
	}

	@Override
	public String getLogTag() {
		return "CreateStereoPairSimpleLoader";
	}

	@Override
	public Boolean loadInBackground() {
		try {
			return PlayFiController.getInstance().mergeDevices(leftDevice, rightDevice, name);
		} catch (PlayFiDevice2.DeviceException e) {
			AppLog.e(getLogTag(), "loadInBackground - the stereo pair " + name + " couldn't be made: " + e);
			return false;
		}
	}
}
