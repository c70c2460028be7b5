/*
 * Saves the service choices still pending in a MusicServicesFragment. Each entry of its
 * enabledServices map becomes a setServiceVisible call, then playback of disabled services is
 * stopped and a broadcast with the finish-current-fragment action is sent.
 */
package com.solrovia.playfi.speaker.settings;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

class ServicesSaveClickListener implements View.OnClickListener {
    final MusicServicesFragment fragment;

    ServicesSaveClickListener(MusicServicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        for (ApplicationSingleton.ServiceType serviceType : fragment.enabledServices.keySet()) {
            boolean isChecked = fragment.enabledServices.get(serviceType);

            AppLog.log(fragment.logTag, "OnSave: " + serviceType + ", enabled? " + isChecked);

            fragment.serviceManager.setServiceVisible(serviceType, isChecked);
        }

        // Runs once, after the loop, so every visibility change from the map has been applied
        // before it is called.
        fragment.serviceManager.stopPlaybackOfDisabledServices();

        /*
         * Broadcast to finish the current fragment.
         */
        Intent tIntent = new Intent();
        tIntent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        fragment.getBroadcastManager().sendBroadcast(tIntent);
    }
}
