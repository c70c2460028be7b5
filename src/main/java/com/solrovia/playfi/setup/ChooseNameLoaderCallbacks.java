/*
 * Runs a rename through RenameDeviceLoader for the name chooser. Creating the loader shows a
 * progress dialog. The result callback dismisses the dialog, clears the activity's renaming flag,
 * and lets the activity finish or show success.
 */
package com.solrovia.playfi.setup;

import android.os.Bundle;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.tasks.RenameDeviceLoader;

/**
 * Callbacks for starting the RenameDeviceLoader and handling its result.
 */
class ChooseNameLoaderCallbacks implements LoaderCallbacks<Boolean> {

	final SetupChooseNameActivity activity;	
	final String deviceName;
	final PlayFiDevice2 device;
	
	ChooseNameLoaderCallbacks( SetupChooseNameActivity activity, String deviceName, PlayFiDevice2 device ) {
		this.activity = activity;
		this.deviceName = deviceName;
		this.device = device;
	}
	
	@Override
	public Loader<Boolean> onCreateLoader( int id, Bundle args ) {
		AppLog.verbose( "SetupCustomNameActivity", "onCreateLoader called - name: " + deviceName + ", device: " + device.getName() );
		activity.showProgressDialog();
		// The rename targets zone 0 of the captured device with the captured name; both are fixed
		// when these callbacks are built.
		return new RenameDeviceLoader( activity, deviceName, device, Zone.ZONE_0, true );
	}

	@Override
	public void onLoadFinished( Loader<Boolean> loader, Boolean payload ) {
		AppLog.verbose( "SetupCustomNameActivity", "onLoadFinished called" );
		activity.dismissProgressDialog();		
		activity.renaming = false;
		
		activity.getSupportLoaderManager().destroyLoader(2022);	
		
		activity.finishOrShowSuccess();
	}

	@Override
	public void onLoaderReset( Loader<Boolean> loader ) {
		AppLog.verbose( "SetupCustomNameActivity", "onLoaderReset called" );
	}

}
