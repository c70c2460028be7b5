/*
 * Receives local broadcasts for the now-playing fragment. A station rename sets the action bar
 * title from the fragment's station, and a rating update marks thumbs down selected. It holds a
 * direct reference to the fragment, which registers it in onActivityCreated and unregisters it in
 * onViewDestroyed.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

class NowPlayingReceiver extends BroadcastReceiver
{
	final NowPlayingFragment fragment;

	NowPlayingReceiver(NowPlayingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		switch (intent.getAction())
		{
			case "com.solrovia.playfi.pandora.rename_station_success":

				// Assumes the host activity is an AppCompatActivity.
				ActionBar actionBar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
				if (actionBar != null)
				{
					actionBar.setTitle(fragment.currentMedia.getName());
				}
				break;
			case "com.solrovia.playfi.sdk.tidal.update_rating":
				// Thumbs down is set selected and thumbs up cleared, whatever the broadcast
				// carries.
				fragment.getControlView(AbstractNowPlayingFragment.ControlType.THUMBS_DOWN).setSelected(true);
				fragment.getControlView(AbstractNowPlayingFragment.ControlType.THUMBS_UP).setSelected(false);
				break;

		}
	}
}
