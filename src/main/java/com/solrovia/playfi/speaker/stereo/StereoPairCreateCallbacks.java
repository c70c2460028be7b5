/*
 * Drives a stereo-pair creation through the androidx LoaderManager on behalf of
 * ChooseStereoNameFragment. onCreateLoader shows the fragment's please-wait dialog and builds a
 * CreateStereoPairSimpleLoader from the chosen name and the left and right devices. onLoadFinished
 * hides the dialog, clears the fragment's loaderInitialized flag, destroys the loader registered
 * under 2016, shows a toast on success and navigates back in every case. The fragment and the
 * three values are fixed at construction, so one instance serves one creation request.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.CreateStereoPairSimpleLoader;

class StereoPairCreateCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {
    final ChooseStereoNameFragment fragment;
    final String name;
    final PlayFiDevice2 leftDevice;
    final PlayFiDevice2 rightDevice;

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("StereoChooseNameFragment", "onCreateLoader called - name: " + name + ", leftDevice: " + leftDevice.getName() + ", " +
                "rightDevice: " + rightDevice.getName());
        fragment.showPleaseWaitDialog();
        return new CreateStereoPairSimpleLoader(fragment.getActivity(), name, leftDevice, rightDevice);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        AppLog.d("StereoChooseNameFragment", "onLoadFinished called - " + result);
        fragment.dismissPleaseWaitDialog();
        fragment.loaderInitialized = false;
        // Destroying the loader drops its cached result, so a later init under the same id starts
        // a fresh creation instead of redelivering this one.
        fragment.getLoaderManager().destroyLoader(2016);
        // A false result shows nothing here and still falls through to the same navigation below.
        if (result) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
        }
        fragment.proceedToPreviousScreen();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d("StereoChooseNameFragment", "onLoaderReset called");
    }

    StereoPairCreateCallbacks(ChooseStereoNameFragment fragment, String name, PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice) {
        this.fragment = fragment;
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
    }
}
