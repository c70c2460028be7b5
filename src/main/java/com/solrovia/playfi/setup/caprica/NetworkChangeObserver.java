/*
 * Reacts to the network check result that NetworkUpdateViewModel posts, but only while no setup is
 * in progress. It first calls selectNetwork with no callback. A true value then reopens network
 * selection, while a false value broadcasts the search-screen action and finishes the setup
 * activity.
 */
package com.solrovia.playfi.setup.caprica;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;

class NetworkChangeObserver implements Observer<Boolean> {
    final CapricaSetupActivity activity;

    NetworkChangeObserver(CapricaSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean aBoolean) {
        if(!this.activity.setupManager.isSetupInProgress()) {
            this.activity.setupManager.selectNetwork((DeviceSearchCallback)null);
            if(aBoolean.booleanValue()) {
                this.activity.showSelectNetwork();
            } else {
                Intent backToSearchFragment = new Intent();
                backToSearchFragment.setAction("com.solrovia.playfi.speaker.ui.startup.search_fragment");
                this.activity.localBroadcastManager.sendBroadcast(backToSearchFragment);
                this.activity.finishAfterTransition();
            }
        }
    }
}
