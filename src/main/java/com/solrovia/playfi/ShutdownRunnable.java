package com.solrovia.playfi;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Runs the end of an app shutdown off the main thread: the search and the player stop, and the
 * shutdown is recorded as clean for the next start.
 */
class ShutdownRunnable implements Runnable
{
	final MainActivity activity;

	ShutdownRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		PlayFiController.getInstance().stopSearch();
		PlayerManager.getInstance().release();

		// setUpAppState reads this flag on the next start.
		activity.getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE)
				.edit().putBoolean("appWasShutdownCleanly", true).apply();
	}
}
