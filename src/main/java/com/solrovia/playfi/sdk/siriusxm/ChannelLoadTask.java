/*
 * Runs on a Timer; each run has ChannelLoader load CHANNEL assets using the SiriusXMManager
 * instance's current account info.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.AssetType;

import java.util.TimerTask;

/**
 * Worker to load SiriusXM Channels on a schedule. 
 * 
 *
 */
class ChannelLoadTask extends TimerTask {

	final ChannelLoader channelLoader;

	ChannelLoadTask(ChannelLoader channelLoader) {

		this.channelLoader = channelLoader;
	}

	@Override
	public void run() {

		// Catching SiriusXMException keeps a failed load from escaping run.
		try {
			channelLoader.load(SiriusXMManager.getInstance().getAccountInfo(), AssetType.CHANNEL);
		} catch (SiriusXMException e) {
			// Ignored
		}
	}
}
