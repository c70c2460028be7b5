/*
 * Receives broadcasts and discards them: onReceive has an empty body, so no intent reaching it
 * changes any state.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that ignores every received intent.
 */

class ControllerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
