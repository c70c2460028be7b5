/*
 * Connects the grid fragment to a loader that plays one preset. Creating the loader shows the
 * fragment's progress dialog. When loading finishes, the callbacks dismiss that dialog, clear the
 * fragment's loaderInitialized flag, destroy loader 6000 and show a toast for the result.
 */
package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.m.presetloader.PlayFiPresetPlayLoader;

class PlayPresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {

    final PresetGridFragment fragment;
    final PlayFiPreset preset;

    PlayPresetLoaderCallbacks(PresetGridFragment fragment, PlayFiPreset preset) {
        this.fragment = fragment;
        this.preset = preset;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.debug(fragment.logTag, "onCreateLoader called - preset: " + preset.toString());
        fragment.showProgressDialog();

        // The loader gets the preset passed to this object's constructor; the args bundle is
        // ignored.
        Loader<Integer> loader = new PlayFiPresetPlayLoader(fragment.getActivity(), preset);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer response) {
        AppLog.debug(fragment.logTag, "onLoadFinished called - " + response);
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // This id must match the one in PresetGridFragment.loadPlayPreset; destroying the loader
        // lets the next play start a fresh loader instead of reusing this finished one.
        fragment.getLoaderManager().destroyLoader(6000);

        // Play success
        if (response == 0) {
            // A response of 0 means success and shows a one-character toast built from a Unicode
            // code point.
            Toast.makeText(fragment.getActivity().getApplicationContext(), new String(Character.toChars(0x1F44C)), Toast.LENGTH_SHORT).show();
        }
        // Play failure
        else if (response >= 1 || response <= -1) {
            // The condition covers every non-zero response, so any error code shows the
            // playback-failed message.
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        AppLog.debug(fragment.logTag, "onLoaderReset called");
    }
}
