package com.solrovia.playfi.speaker.ui.stereo.loader;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.tasks.RenameDeviceLoader;

/**
 * Loader that renames a stereo pair. A pair is renamed like a single device (both of its
 * speakers take the new name), so this is the device rename, always sent to the speakers.
 */
public class RenameStereoPairSimpleLoader extends RenameDeviceLoader {

	public RenameStereoPairSimpleLoader(Context context, String name, PlayFiDevice2 stereoPair) {
		super(context, name, stereoPair, Zone.ZONE_0, true);
	}

	@Override
	public String getLogTag() {
		return "RenameStereoPairSimpleLoader";
	}
}
