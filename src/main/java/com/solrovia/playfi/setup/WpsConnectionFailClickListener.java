/*
 * Chooses the next step after a failed WPS attempt, based on the phone's current network. On a
 * different network, or on a network with no saved password, it shows a dialog whose OK opens
 * system settings. Otherwise it selects that network and opens the password page or the
 * no-password page, depending on whether the network is secured.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.setup.PasswordStatus;

import java.util.List;

/**
 * Handles clicking on the retry button for the wps failed page.  It checks if the network is registered
 * and determines if the user needs to use phones settings or password page. 
 */
class WpsConnectionFailClickListener implements View.OnClickListener {

	final SetupWpsConnectionFailActivity activity;
	
	WpsConnectionFailClickListener( SetupWpsConnectionFailActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		List<PasswordStatus> previousNetworks = activity.deviceManager.getPreviousNetworks();
		// Get Network and determine if we have seen before. 
		PasswordStatus net = activity.app.findCurrentNetwork( previousNetworks );
		// A network not in the previous list counts as having no saved password, so net is never
		// null in the final branch.
		boolean passwordFound = ( net == null ) ? false : net.isPasswordFound();
		
		// Determine if we need to direct the user to the phone's wifi settings. 
		if ( activity.deviceManager.isOnDifferentNetwork() ) {
			// Direct to wifi settings. 
			AlertDialog.Builder builder = new AlertDialog.Builder( activity.context );
			builder.setMessage( activity.getApplicationContext().getText( R.string.Connect_To_Wifi ) );
			builder.setCancelable( false ); // Not cancelable
			builder.setPositiveButton( android.R.string.ok, new WifiSettingsDialogListener3( this ) );
			builder.setNegativeButton( android.R.string.cancel, new WifiSettingsCancelListener( this ) );

			builder.show();
		}
		else if ( !passwordFound ) {
			// Reached only when the phone is on the same network, so a missing password gets the
			// retry listeners instead of the different-network ones.
			AlertDialog.Builder builder = new AlertDialog.Builder( activity.context );
			builder.setMessage( activity.getApplicationContext().getText( R.string.Connect_To_Wifi ) );
			builder.setCancelable( false ); // Not cancelable
			builder.setPositiveButton( android.R.string.ok, new WifiSettingsRetryListener( this ) );
			builder.setNegativeButton( android.R.string.cancel, new WifiSettingsCancelListener( this ) );
			builder.show();
		}
		// Else go to password screen in platform
		else {
			activity.app.setSelectedNetwork(net);
			// devicesFound is reused here to hold whether the selected network is secured.
			activity.devicesFound = net.isSecured();
			if ( activity.devicesFound ) {
				// Send them to EnterPassword page
				Intent intent = new Intent( v.getContext(), SetupEnterPasswordActivity.class );
				activity.startActivityForResult( intent, 0 );
			}
			else {
				Intent intent = new Intent( v.getContext(), SetupNoPasswordActivity.class );
				activity.startActivityForResult( intent, 0 );
			}
		}
	}
	
}
