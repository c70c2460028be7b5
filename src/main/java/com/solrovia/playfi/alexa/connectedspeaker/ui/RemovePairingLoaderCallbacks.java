/*
 * Loader callbacks that delete the pairing for one device while the stereo settings fragment shows
 * progress, then always continue with sign-out. onCreateLoader shows progress and builds a
 * DeletePairingLoader for the device and the fragment's pending request id. onLoadFinished hides
 * progress, clears the fragment's locale-changing flag, destroys the loader, reports a failed
 * delete through PairingDeleteRequester and then calls startSignOutTask.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.pairing.loader.DeletePairingLoader;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class RemovePairingLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;
    final PlayFiDevice2 device;

    RemovePairingLoaderCallbacks(AlexaConnectedSpeakerStereoSettingFragment fragment, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(fragment.logTag, "removePairing - onCreateLoader called - stereoPair: "+device.getName());
        fragment.showProgress();

        // The device name is passed as the pairing name, and the request id is read from the
        // fragment when the loader is created.
        return new DeletePairingLoader(fragment.getActivity(),
                device.getName(),
                device,
                fragment.pendingRequestId,
                true);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        AppLog.d(fragment.logTag, "removePairing - onLoadFinished called");
        fragment.dismissProgress();
        fragment.isLocaleChanging = false;

        // Destroying loader 2002 means a later initLoader with that id builds a fresh loader
        // instead of reusing this finished one.
        fragment.getLoaderManager().destroyLoader(2002);

        // Hand the delete over to the requester when the loader did not succeed
        if (!result) {
            PairingDeleteRequester deleteRequester = new PairingDeleteRequester();
            deleteRequester.showError(fragment.getActivity(), "DELETE", fragment.pendingRequestId);
        }

        // Runs after any error has been reported, for both success and failure.
        fragment.startSignOutTask();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d(fragment.logTag, "onLoaderReset called");
    }

}
