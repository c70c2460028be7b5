package com.solrovia.playfi.speaker.tasks;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.List;
import java.util.Random;

/**
 * Loader to rename a device.
 */
public class RenameDeviceLoader extends ResultLoader<Boolean>{

	private final String newName;
	private final PlayFiDevice2 device;
	private final Zone group;
	private final boolean allowPairedRename;
	private int sessionId = 0;

	/**
	 * Constructor.
	 * 
	 * @param context {@link Context} - Context.
	 * @param name {@link String} - Name to which the device will be renamed.
	 * @param device {@link PlayFiDevice2} - PlayFiDevice2 to be renamed.
	 * @param group {@link Zone} - Zone checked to decide on a paired rename.
	 * @param allowPairedRename {@link Boolean} - If true, the remote rename is always used.
	 */
	public RenameDeviceLoader(Context context, String name, PlayFiDevice2 device, Zone group, boolean allowPairedRename) {
		super(context);
		newName = name;
		this.device = device;
		this.group = group;
		this.allowPairedRename = allowPairedRename;
	}

	@Override
	public String getLogTag() {
		return "PlayFiRenameDeviceAsyncTaskLoader";
	}

	@Override
	public Boolean loadInBackground() {
		PlayFiController controller = PlayFiController.getInstance();
		boolean returnValue = false;
		
		Boolean success;
		
		// When a paired rename is allowed or the group's zone is inactive, the command carrying a
		// session id is sent and its result decides whether to poll. Otherwise the paired command
		// is sent without a session id.
		if(allowPairedRename || !controller.isZoneActive(group)) {
			// A new clock-seeded id is drawn for every load. The log also prints it as unsigned,
			// so -1 is logged as 4294967295.
			sessionId = new Random(System.currentTimeMillis()).nextInt();
			AppLog.log("PlayFiRenameDeviceAsyncTaskLoader", "loadInBackground() - remote rename - mSessionID: "+Long.parseLong(Integer.toBinaryString(sessionId), 2)+", original: "+sessionId);
			success = Boolean.TRUE.equals(controller.dispatchCommand(4000011, "YOUR_APP_KEY", device, newName, sessionId));
		} else {
			AppLog.log("PlayFiRenameDeviceAsyncTaskLoader", "loadInBackground() - paired rename");
			// The paired rename is taken as sent; its result is not checked.
			success = true;
			controller.dispatchCommand(4000001, "YOUR_APP_KEY", device, newName);
		}

		if(success) {
			// Up to 11 polls, one second apart, so about 11 seconds when the new name never shows
			// up. The loop stops as soon as the device is listed in zone 0 under newName.
			for(int i=0; i<=10; i++) {
				List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
				if(devices != null) {
					for (PlayFiDevice2 device : devices) {
						// equals identifies the device, and contentEquals confirms that the rename
						// took effect.
						if(device.equals(this.device) && device.getName().contentEquals(newName)) {
							returnValue = true;
							break;
						}
					}
					if(returnValue) {
						break;
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and polling goes on.
					e.printStackTrace();
				}
			}
		}

		// False when the dispatch failed or the name never appeared within the polls.
		return returnValue;
	}
}
