package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Loader callbacks for creating a stereo pair from the StereoNameFragment.
 */
class CreateStereoPairCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    /* The name of the stereo pair */
    final String name;

    /* The device that should play the left channel out */
    final PlayFiDevice2 leftDevice;

    /* The device that should play the right channel out */
    final PlayFiDevice2 rightDevice;

    /* The lead device of the pair */
    final PlayFiDevice2 leadDevice;

    /* The second device of the pair */
    final PlayFiDevice2 secondDevice;

    /* The fragment for this set of callbacks */
    final StereoNameFragment fragment;

    /**
     * Instantiates a new Create stereo pair callbacks.
     *
     * @param fragment     the fragment
     * @param name         the name
     * @param leftDevice   the left device
     * @param rightDevice  the right device
     * @param leadDevice   the lead device
     * @param secondDevice the second device
     */
    CreateStereoPairCallbacks(StereoNameFragment fragment, String name, PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice, PlayFiDevice2 leadDevice, PlayFiDevice2  secondDevice) {
        this.fragment = fragment;
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
        this.leadDevice = leadDevice;
        this.secondDevice = secondDevice;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        // Both devices must be non-null, because getName() is called on them here.
        AppLog.d("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", leftDevice: " + leftDevice.getName() + ", rightDevice: " + rightDevice.getName());
        AppLog.d("StereoNameFragment - ", "onCreateLoader called - leadDevice: " + leadDevice.getName() + ", secondDevice: " + secondDevice.getName());
        // Shown only when a new loader is created. initLoader does not call onCreateLoader when it
        // reuses an existing loader.
        fragment.showProgressDialog();
        // The fragment's sessionCounter is passed here, and the same counter is sent with the
        // cleanup request if creation fails.
        return new CreateStereoPairLoader(fragment.getActivity(), name, leftDevice, rightDevice, leadDevice, secondDevice, fragment.sessionCounter, -1);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.d("StereoNameFragment - ", "onLoadFinished called - " + data);
        fragment.dismissProgressDialog();
        // Clearing the guard lets Enter start a new request.
        fragment.loaderInitialized = false;
        // Destroying loader 2016 makes a later initLoader with that id build a new loader instead
        // of delivering this result again.
        fragment.getLoaderManager().destroyLoader(2016);
        // Unboxing requires the loader to deliver a non-null result.
        if (data) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
            //Open Rename stereo pair alexa fragment
            fragment.openRenameAlexaFragment();
        } else {
            //failed to create the stereo pair
            PairingDeleteRequester pairingDeleteRequester = new PairingDeleteRequester();
            // On failure, a "CREATE" cleanup request is sent with the same session counter, and
            // then the screen goes back.
            pairingDeleteRequester.showError(fragment.getActivity(), "CREATE", fragment.sessionCounter);
            fragment.proceedToPreviousScreen2();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("StereoNameFragment - ", "onLoaderReset called");
    }
}
