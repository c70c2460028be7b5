package com.solrovia.playfi.testing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's local broadcasts (the screens' requests to open another screen, the tasks' results) that a test listens for. */
public final class Broadcasts {

	private Broadcasts() {
	}

	/** @return the list to which each local broadcast of these actions is added as it comes */
	public static List<Intent> collect(String... actions) {
		List<Intent> intents = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intents.add(intent);
			}
		}, filter);
		return intents;
	}
}
