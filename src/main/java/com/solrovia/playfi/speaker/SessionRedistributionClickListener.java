/*
 * Validates the speaker selection and applies it as a redistribution group. A valid selection
 * starts a redistribution session, unlinks devices that left the group, links newly chosen ones
 * and records every affected id in pendingLinkIds. It then either waits for the link changes or,
 * when the local-stream mode must change, starts a new redistribution stream.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.List;

class SessionRedistributionClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionRedistributionClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }


    @Override
    public void onClick(View v) {
        boolean valid = true;
        int count = sessionModule.selectedDevices.size();
        if (count == 0) {
            sessionModule.showSpeakerNotSelectedDialog();
            valid = false;
        }
        else {
            // calculate remaining speakers
            if (sessionModule.selectedDevices.contains(sessionModule.primaryDevice)) {
                count--;
            }
            if (count > 4) {
                sessionModule.showMaxDevicesDialog(4);
                valid = false;
            }
        }

        if (valid) {
            sessionModule.controller.startRedistributionSession("line-in", "play", "pcm", 0);

            // Pending ids are cleared before being refilled below, so afterward they hold only the
            // devices this click touched.
            sessionModule.pendingLinkIds.clear();
            sessionModule.statusText.setText("");
            sessionModule.refreshViews();

            sessionModule.applyPlayingTheme();

            // Unlink zone players removed from group

            List<PlayFiDevice2> disconnectDevices = sessionModule.getRedistributionDevices();
            for (PlayFiDevice2 disconnectDevice : disconnectDevices) {
                if (!sessionModule.selectedDevices.contains(disconnectDevice)) {

                    AppLog.log("SessionModule", "Redistribution: About to unlink Speaker [" + disconnectDevice.getName() + "]");

                    sessionModule.unlinkDevice(disconnectDevice, false);
                    sessionModule.pendingLinkIds.addAll(disconnectDevice.getIds());
                }
            }

            // Link the remaining
            boolean localStream = false;
            for (PlayFiDevice2 device : sessionModule.selectedDevices) {
                if (device.equals(sessionModule.primaryDevice)) {
                    localStream = true;
                }
                else if (!disconnectDevices.contains(device)) {

                    AppLog.log("SessionModule", "Redistribution: About to link to Speaker [" + device.getName() + "]");

                    sessionModule.linkDevice(device, false, false);
                    sessionModule.pendingLinkIds.addAll(device.getIds());
                }
            }

            // If a session exists and its local-stream mode already matches, only the link changes
            // are awaited. Otherwise a stream is started and the state is set to
            // start-in-progress.
            if (sessionModule.session != null && sessionModule.session.isLocalStream() == localStream) {
                sessionModule.startLinkUnlinkWait();
            }
            else {
                AppLog.log("SessionModule", "Redistribution: Start Redistribution session, Local Stream [" + localStream + "]");

                // Send start redistribution command.
                sessionModule.controller.startRedistributionStream(localStream);
                sessionModule.sessionState = SessionModule.ProgressState.START_REDISTRIBUTION_IN_PROGRESS_STATE;
            }
        }
    }

}
