/*
 * Dialog button handler that binds one speaker and one command to the fragment's selection state.
 * Source commands record the speaker as lastDeviceId, and each of the four handled commands
 * appends its id to pendingDeviceIds. Selection commands then select or toggle the speaker, while
 * confirm commands call confirmAndStart with the accumulated state.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Dialog click listener that selects or confirms a source or destination speaker.
 */
class SpeakerCommandClickListener implements DialogInterface.OnClickListener {

    /**
     * The fragment owner
     */
    final LineInSetupFragment owner;

    /**
     * the speaker this button is for
     */
    final PlayFiDevice2 device;

    /**
     * the speaker command associated with the button.
     */
    final LineInSetupFragment.SpeakerCommand command;

    SpeakerCommandClickListener(LineInSetupFragment owner, PlayFiDevice2 device, LineInSetupFragment.SpeakerCommand command) {
        this.owner = owner;
        this.device = device;
        this.command = command;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        // Unselectable speakers are ignored before any state changes, so no id is added.
        if (!owner.isSpeakerSelectable(device)) {
            return;
        }

        switch (command) {
            case LINE_IN_SOURCE_SPEAKER_SELECTION_COMMAND: {
                owner.lastDeviceId = device.getId();
                owner.pendingDeviceIds.add(device.getId());
                owner.selectSourceDevice(device);
                break;
            }
            // The confirm path includes the id just added in the pending ids passed to
            // confirmAndStart.
            case LINE_IN_SOURCE_SPEAKER_CONFIRM_COMMAND: {
                owner.lastDeviceId = device.getId();
                owner.pendingDeviceIds.add(device.getId());
                owner.confirmAndStart(owner.lastDeviceId, owner.pendingDeviceIds);
                break;
            }
            // Destination commands leave lastDeviceId as the source chosen earlier.
            case LINE_IN_DESTINATION_SPEAKER_SELECTION_COMMAND: {
                owner.pendingDeviceIds.add(device.getId());
                owner.toggleOutputDevice(device);
                break;
            }
            case LINE_IN_DESTINATION_SPEAKER_CONFIRM_COMMAND: {
                owner.pendingDeviceIds.add(device.getId());
                owner.confirmAndStart(owner.lastDeviceId, owner.pendingDeviceIds);
                break;
            }
            default:
                break;
        }
    }
}
