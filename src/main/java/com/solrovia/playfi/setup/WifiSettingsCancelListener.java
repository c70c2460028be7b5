/*
 * Cancel button of the "connect to Wi-Fi" dialogs of the WPS failure screen: the user stays on
 * the screen, so it does nothing.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class WifiSettingsCancelListener implements DialogInterface.OnClickListener {

	WifiSettingsCancelListener(WpsConnectionFailClickListener owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
