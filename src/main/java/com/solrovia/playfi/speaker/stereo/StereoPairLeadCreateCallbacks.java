/*
 * Runs a stereo-pair creation that also names a lead and a second device, for
 * ChooseStereoNameFragment through the androidx LoaderManager. onCreateLoader shows the
 * please-wait dialog and builds a CreateStereoPairLoader, passing the fragment's pendingLoaderId
 * and -1 as its last two arguments. onLoadFinished hides the dialog, clears loaderInitialized and
 * destroys loader 2016. Success shows a toast and returns to the rename screen. Failure hands
 * pendingLoaderId to PairingDeleteRequester.showError with the "CREATE" label and then goes back.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class StereoPairLeadCreateCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {
    final ChooseStereoNameFragment fragment;
    final String name;
    final PlayFiDevice2 leftDevice;
    final PlayFiDevice2 rightDevice;
    final PlayFiDevice2 leadDevice;
    final PlayFiDevice2 secondDevice;

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("StereoChooseNameFragment", "onCreateLoader called - name: " + name + ", leftDevice: " + leftDevice.getName() + ", " +
                "rightDevice: " + rightDevice.getName());
        AppLog.d("StereoChooseNameFragment", "onCreateLoader called - leadDevice: " + leadDevice.getName() + ", " +
                "secondDevice: " + secondDevice.getName());
        fragment.showPleaseWaitDialog();
        // pendingLoaderId is read from the fragment at the moment the loader is built, so it must
        // already hold its value before this loader is first created.
        return new CreateStereoPairLoader(fragment.getActivity(), name, leftDevice, rightDevice, leadDevice, secondDevice, fragment.pendingLoaderId, -1);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        AppLog.d("StereoChooseNameFragment", "onLoadFinished called - " + result);
        fragment.dismissPleaseWaitDialog();
        fragment.loaderInitialized = false;
        // Destroying the loader before navigating means a return to this screen cannot receive the
        // old result a second time.
        fragment.getLoaderManager().destroyLoader(2016);

        if (result) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
            fragment.returnToRenameFragment();
        } else {
            // The request is sent before the screen changes, while fragment.getActivity() is still used.
            new PairingDeleteRequester().showError(fragment.getActivity(), "CREATE", fragment.pendingLoaderId);
            fragment.proceedToPreviousScreen();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d("StereoChooseNameFragment", "onLoaderReset called");
    }

    /**
     * All four devices go to the loader unchanged; leftDevice and rightDevice are logged alongside
     * leadDevice and secondDevice.
     */
    StereoPairLeadCreateCallbacks(ChooseStereoNameFragment fragment, String name, PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice, PlayFiDevice2 leadDevice, PlayFiDevice2 secondDevice) {
        this.fragment = fragment;
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
        this.leadDevice = leadDevice;
        this.secondDevice = secondDevice;
    }
}
