/*
 * Handles the outcome of a runtime permission request made for preset playback. A denial and a
 * cancelled rationale both show the same short denial toast. A grant loads the session's preset
 * onto its primary device and lets the fragment decide from that result whether to start playback.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;
import com.solrovia.playfi.widget.RuntimePermissionsCallback;

class PresetPermissionCallbacks implements RuntimePermissionsCallback {

    final AbstractPresetFragment fragment;

    PresetPermissionCallbacks(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRuntimePermissionsDenied() {

        AppLog.log(fragment.logTag, "Permission - onRuntimePermissionsDenied");

        // Requires the fragment to be attached, since getActivity() is used directly for the
        // application context.
        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRuntimePermissionsGranted() {

        AppLog.log(fragment.logTag, "Permission - onRuntimePermissionsGranted");

        Activity activity = fragment.getActivity();
        // The fragment's viewModel must be a PlaybackSession here, otherwise the cast throws.
        PlaybackSession viewModel = (PlaybackSession) fragment.viewModel;
        // The boolean from loadPreset is passed on unchanged to startPlaybackIfReady.
        boolean presetStarted = viewModel.getPresetPlayback().loadPreset(activity.getApplicationContext(), viewModel.getPrimaryDevice(), viewModel.getPreset());
        fragment.startPlaybackIfReady(presetStarted);
    }

    @Override
    public void onRuntimePermissionsRationaleCanceled() {

        AppLog.log(fragment.logTag, "Permission - onRuntimePermissionsRationaleCanceled");

        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
    }
}
