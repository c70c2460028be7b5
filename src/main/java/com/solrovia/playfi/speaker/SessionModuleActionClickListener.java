/*
 * When the dialog button is clicked, runs the session command fixed at creation: unpair, or stop
 * redistribution for the stored device with the stored flag. Any other command does nothing.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class SessionModuleActionClickListener implements DialogInterface.OnClickListener {
    final SessionModule module;
    final SessionModule.SolroviaCommand action;
    final PlayFiDevice2 device;
    final boolean flag;

    SessionModuleActionClickListener(SessionModule module, SessionModule.SolroviaCommand action, PlayFiDevice2 device, boolean flag) {
        this.module = module;
        this.action = action;
        this.device = device;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case SOLROVIA_UNPAIR_COMMAND:
                module.unpair2();
                break;
            case SOLROVIA_STOP_REDISTRIBUTION:
                module.stopRedistribution(this.device, this.flag);
                break;
            default:
                break;
        }
        // Runs after every command, including unmatched ones, so the speaker view is always told
        // of the module touch.
        module.speakerView.onModuleTouched(module.getModuleTag());
    }
}
