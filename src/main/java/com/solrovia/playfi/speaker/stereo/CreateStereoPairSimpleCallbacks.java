package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.CreateStereoPairSimpleLoader;

/**
 * Loader callbacks for creating a stereo pair from the StereoNameFragment without a session counter.
 */
class CreateStereoPairSimpleCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    /* The name of the stereo pair */
    final String name;

    /* The device that should play the left channel out */
    final PlayFiDevice2 leftDevice;

    /* The device that should play the right channel out */
    final PlayFiDevice2 rightDevice;

    /* The fragment for this set of callbacks */
    final StereoNameFragment fragment;

    /**
     * Instantiates a new Create stereo pair simple callbacks.
     *
     * @param fragment    the fragment
     * @param name        the name
     * @param leftDevice  the left device
     * @param rightDevice the right device
     */
    CreateStereoPairSimpleCallbacks(StereoNameFragment fragment, String name, PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice) {
        this.fragment = fragment;
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        // Both devices must be non-null, because getName() is called on them here.
        AppLog.d("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", leftDevice: " + leftDevice.getName() + ", rightDevice: " + rightDevice.getName());
        fragment.showProgressDialog();
        // No session counter is passed here, so a failure sends no cleanup request.
        return new CreateStereoPairSimpleLoader(fragment.getActivity(), name, leftDevice, rightDevice);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.d("StereoNameFragment - ", "onLoadFinished called - " + data);
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // Shares loader id 2016 with CreateStereoPairCallbacks, so only one create loader can
        // exist at a time.
        fragment.getLoaderManager().destroyLoader(2016);
        if (data) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
        } 
        // Returns to the previous screen whether or not creation succeeded. Only the toast depends
        // on the result.
        fragment.proceedToPreviousScreen2();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d("StereoNameFragment - ", "onLoaderReset called");
    }
}
