package com.solrovia.playfi;

import androidx.lifecycle.Observer;

/**
 * Observer of the network check that the startup screens start: once the network is there, the
 * startup goes on to its search step.
 */
class SetupStateObserver implements Observer<Boolean>
{
	final MainActivity activity;

	SetupStateObserver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onChanged(Boolean connected)
	{
		if (connected != null && connected)
		{
			activity.handleStartupFlow(true, true, true, true, false);
		}
	}
}
