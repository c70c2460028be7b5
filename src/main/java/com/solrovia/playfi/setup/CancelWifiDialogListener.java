/*
 * Cancel button of the "connect to Wi-Fi" dialog of MultipleDevicesContinueListener: the user stays on the
 * multiple-devices screen, so it does nothing.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class CancelWifiDialogListener implements DialogInterface.OnClickListener {

    CancelWifiDialogListener(final MultipleDevicesContinueListener owner) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
