package com.solrovia.playfi.speaker.ui.stereo.loader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.List;

/**
 * Loader that renames a stereo pair: both of its speakers take the new name. Its result is true
 * once the pair is listed under the new name, which is waited for up to about ten seconds.
 */
public class RenameStereoPairSimpleLoader extends ResultLoader<Boolean> {

	private final String name;
	private final PlayFiDevice2 stereoPair;

	public RenameStereoPairSimpleLoader(Context context, String name, PlayFiDevice2 stereoPair) {
		super(context);
		this.name = name;
		this.stereoPair = stereoPair;
	}

	@Override
	public String getLogTag() {
		return "RenameStereoPairSimpleLoader";
	}

	@Override
	public Boolean loadInBackground() {
		PlayFiController controller = PlayFiController.getInstance();
		try {
			controller.setDeviceLabelName(stereoPair, name);
		} catch (PlayFiDevice2.DeviceException e) {
			AppLog.e(getLogTag(), "loadInBackground - the stereo pair couldn't be renamed: " + e);
			return false;
		}
		for (int i = 0; i <= 10; i++) {
			List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
			if (devices != null) {
				for (PlayFiDevice2 device : devices) {
					if (device.equals(stereoPair) && name.contentEquals(device.getName())) {
						return true;
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
