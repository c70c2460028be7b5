package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.AlexaSetupSkipLoader;

/**
 * Runs the skip-setup loader for the fragment's device list and index, then reports its integer
 * result back to the fragment.
 */
class SplashScreenLoaderCallbacks implements b.m.a.a_2.a_3<Integer> {

    final AlexaSplashScreenFragment fragment;

    SplashScreenLoaderCallbacks(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public b.m.b.b_2<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.debug(fragment.logTag, "onCreateLoader called - mDeviceListFromPlayFiSetup.size(): " + fragment.deviceListFromPlayFiSetup.size());
        AppLog.debug(fragment.logTag, "onCreateLoader called - mIndex: " + fragment.index);
        fragment.beforeSkipSetup();
        return new AlexaSetupSkipLoader(fragment.J(), fragment.deviceListFromPlayFiSetup, fragment.index);
    }

    @Override
    public void a(b.m.b.b_2<Integer> loader, Integer result) {
        AppLog.debug(fragment.logTag, "onLoadFinished called - " + result);
        fragment.onSkipSetupDone();
        fragment.Y().a(2032);
        // 0 means success, and any other value is passed on as the failure code. onSkipSetupDone
        // runs before this branch and afterSkipSetup runs after it, on both paths.
        if (result.intValue() == 0) {
            fragment.onSkipSetupSucceeded();
        } else {
            fragment.onSkipSetupFailed(result);
        }
        fragment.afterSkipSetup();
    }

    @Override
    public void a(b.m.b.b_2<Integer> loader) {
        AppLog.debug(fragment.logTag, "onLoaderReset called");
    }

}
