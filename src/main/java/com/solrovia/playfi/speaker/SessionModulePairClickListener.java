/*
 * Executes the pairing-related command fixed at dialog creation for the stored device. It either
 * starts pairing, links the device, or adds the device to the selected devices and rebuilds the
 * list items. Any other command does nothing.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class SessionModulePairClickListener implements DialogInterface.OnClickListener {
    final SessionModule module;
    final SessionModule.SolroviaCommand action;
    final PlayFiDevice2 device;

    SessionModulePairClickListener(SessionModule module, SessionModule.SolroviaCommand action, PlayFiDevice2 device) {
        this.module = module;
        this.action = action;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case SOLROVIA_PAIR_COMMAND:
                // The pair command is passed back to startPairing along with the device and two
                // fixed flags.
                module.startPairing(this.device, false, true, SessionModule.SolroviaCommand.SOLROVIA_PAIR_COMMAND);
                break;
            case SOLROVIA_LINK_COMMAND:
                module.linkDevice(this.device, false, true);
                break;
            case SOLROVIA_LINK_SPEAKER_SELECTION:
                module.selectedDevices.add(this.device);
                // Rebuilding the items from buildListItems after the add makes the new selection
                // appear in the list.
                module.setListItems(module.buildListItems());
                break;
            default:
                break;
        }
    }
}
