/*
 * Creates a stereo pair for the setup fragment. onCreateLoader builds a StereoPairCreateLoader
 * from the stored name, index and four devices. The two-argument a method reports success or
 * failure and then moves to the next screen. The constructor captures everything except the pair
 * counter, which is read from the fragment when the loader is created. The next screen is chosen
 * by showProgress, not by the result.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.errors.PairingDeleteRequester;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class StereoPairLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    private final AlexaConnectedSpeakerSetupFragment fragment;
    private final String name;
    private final int stereoPairIndex;
    private final PlayFiDevice2 deviceOne;
    private final PlayFiDevice2 deviceTwo;
    private final PlayFiDevice2 deviceThree;
    private final PlayFiDevice2 deviceFour;
    /**
     * Chooses the next screen: true leads to navigateToSkillEnabled, false to
     * navigateToSkillDisabled.
     */
    private final boolean showProgress;

    StereoPairLoaderCallbacks(AlexaConnectedSpeakerSetupFragment fragment, String name, int stereoPairIndex,
                              PlayFiDevice2 deviceOne, PlayFiDevice2 deviceTwo, PlayFiDevice2 deviceThree,
                              PlayFiDevice2 deviceFour, boolean showProgress) {

        this.fragment = fragment;
        this.name = name;
        this.stereoPairIndex = stereoPairIndex;
        this.deviceOne = deviceOne;
        this.deviceTwo = deviceTwo;
        this.deviceThree = deviceThree;
        this.deviceFour = deviceFour;
        this.showProgress = showProgress;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.info(fragment.logTag, "onCreateLoader called - name: " + name + ", stereoPairIndex: " + stereoPairIndex);

        // fragment.stereoPairCounter is read at this point, not at construction.
        return new CreateStereoPairLoader(fragment.getActivity(), name, deviceOne, deviceTwo, deviceThree,
                deviceFour, fragment.stereoPairCounter, stereoPairIndex);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.info(fragment.logTag, "onLoadFinished called - " + data);
        // Clears the fragment's loaderInitialized flag and calls a(2016) on its loader manager
        // before reporting.
        fragment.loaderInitialized = false;

        fragment.getLoaderManager().destroyLoader(2016);

        // Show message
        if (data) {
            Toast.makeText(fragment.getActivity().getApplicationContext(),
                    R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
        } else {
            PairingDeleteRequester errorHelper = new PairingDeleteRequester();
            errorHelper.showError(fragment.getActivity(), "CREATE", fragment.stereoPairCounter);
        }

        if (showProgress) {
            fragment.navigateToSkillEnabled();
        } else {
            fragment.navigateToSkillDisabled();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.info(fragment.logTag, "onLoaderReset called");
    }
}
