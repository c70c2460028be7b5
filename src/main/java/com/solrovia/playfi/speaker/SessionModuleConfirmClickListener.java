/*
 * Confirm-button listener that stops redistribution on the session's current device, passing the
 * flag fixed when the listener was created.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class SessionModuleConfirmClickListener implements DialogInterface.OnClickListener {
    final SessionModule module;
    final boolean enabled;

    SessionModuleConfirmClickListener(SessionModule module, boolean enabled) {
        this.module = module;
        this.enabled = enabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The device is read from the session at click time, not when the dialog was built.
        module.stopRedistribution(module.session.getDevice(), enabled);
    }
}
