/*
 * View click handler for the unable-to-connect screen's second button: the user picks another
 * network on the select-network screen, which answers to whoever started this one.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class SelectNetworkClickListener implements View.OnClickListener {

	final SetupUnableToConnectActivity activity;

	SelectNetworkClickListener( SetupUnableToConnectActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		Intent intent = new Intent( activity, SetupSelectNetworkActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );
		activity.startActivity( intent );
		activity.finish();
	}

}
