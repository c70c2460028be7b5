/*
 * Toggles the hidden state of the tapped device through the registry, stores the device it returns
 * back into the activity's list at the same position, and redraws the list. When the returned
 * state did not change, the device is treated as lost and a dialog reports it.
 */
package com.solrovia.playfi.setup;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.SetupDevice;

/**
 * Handles when a device in the list is pressed.  It should toggle the device.
 */
class DeviceListItemClickListener implements AdapterView.OnItemClickListener {

	final SetupMultipleDevicesDetectedActivity activity;
	
	DeviceListItemClickListener( SetupMultipleDevicesDetectedActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick ( AdapterView<?> parent, View v, int position, long id ) {
		// A list item was clicked.
		AppLog.debug( "com.solrovia.playfi", "A list item was clicked. " + position  );
		v.setPressed( true );
		SetupDevice currentDevice = activity.devices.get( position );
		// Saved before the toggle so the result can be compared. For example, a visible device
		// (false) that comes back still false means the toggle did not take.
		boolean previousStateHidden = currentDevice.isHidden();
		
		// Hide or unhide device
		SetupDevice device = activity.deviceRegistry.setServiceVisible( currentDevice, !currentDevice.isHidden() );
		
		activity.devices.set( position, device );  
		
		activity.refreshDeviceList();
		if ( device.isHidden() == previousStateHidden ) {
			// Did not actually toggle! Display popup to user to inform them
			AppLog.error( "temp3", "Position " + position + " device did not swap! Show disappearance popup!!!" );
			activity.showDeviceLostDialog( position, previousStateHidden );
		}
	}
	
}
