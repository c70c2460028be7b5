/*
 * Runs a preset playback loader for the now-playing fragment and reports the outcome. Creating the
 * loader shows the fragment's progress dialog. Finishing dismisses it, clears the fragment's
 * loaderInitialized flag so a restored state won't restart the load, and destroys loader 6000 so a
 * later initLoader with that id builds a fresh loader instead of reusing this one.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.m.presetloader.PlayFiPresetPlayLoader;
import com.solrovia.playfi.preset.data.PlayFiPreset;

class PresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer>
{
	final NowPlayingFragment fragment;

	final PlayFiPreset preset;

	PresetLoaderCallbacks(NowPlayingFragment fragment, PlayFiPreset preset)
	{
		this.fragment = fragment;
		this.preset = preset;
	}

	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args)
	{
		AppLog.debug(fragment.logTag, "onCreateLoader called - preset: " + preset.toString());
		fragment.showProgressDialog();
		return new PlayFiPresetPlayLoader(fragment.getActivity(), preset);
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer result)
	{
		AppLog.debug(fragment.logTag, "onLoadFinished called - " + result);
		fragment.dismissProgressDialog();
		fragment.loaderInitialized = false;
		fragment.getLoaderManager().destroyLoader(6000);

		// A zero result counts as success and shows a one-character toast; any nonzero result
		// shows the playback-failed toast.
		if (result == 0 && fragment.getActivity() != null)
		{
			Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), new String(Character.toChars(0x1F44C)), Toast.LENGTH_SHORT);
			toast.show();
		}
		else if ((result >= 1 || result <= -1) && fragment.getActivity() != null)
		{
			Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<Integer> loader)
	{
		AppLog.debug(fragment.logTag, "onLoaderReset called");
	}
}
