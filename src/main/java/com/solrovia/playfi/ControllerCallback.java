package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ControllerListener;

/**
 * Listener for the SDK's search events. A found speaker marks the startup as having found
 * devices; when a search round is done, the main screen checks for updates once it is resumed.
 */
class ControllerCallback implements ControllerListener
{
	private static final String CLASS_TAG = "ModularUI";

	final MainActivity activity;

	ControllerCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSearchComplete()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A stopped activity checks in onResumeFragments instead.
				if (activity.mResumed && activity.mStartupFoundDevices)
				{
					activity.mStartupFoundDevices = false;
					activity.refreshUpdateStatus();
				}
			}
		});
	}

	@Override
	public void onDeviceFound(String deviceUuid)
	{
		activity.mStartupFoundDevices = true;
	}

	@Override
	public void onDeviceUpdated(String deviceUuid, String attributeName)
	{
		AppLog.debug(CLASS_TAG, "ControllerCallback - onDeviceUpdated() " + deviceUuid + " " + attributeName);
	}

	@Override
	public void onDeviceError(String deviceUuid, String message)
	{
		AppLog.error(CLASS_TAG, "ControllerCallback - onDeviceError() " + deviceUuid + " " + message);
	}
}
