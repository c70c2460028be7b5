/*
 * Button of the 5 GHz detected page: the speakers need a 2.4 GHz network, so the user is taken to
 * the page that has the phone join one. A 4001 from there closes the 5 GHz page too.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class PairingDialogClickListener implements View.OnClickListener {

	final Setup5GHzDetectedActivity activity;

	PairingDialogClickListener( Setup5GHzDetectedActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.startActivityForResult( new Intent( activity, SetupSelect2_4GHzNetworkActivity.class ), 0 );
	}

}
