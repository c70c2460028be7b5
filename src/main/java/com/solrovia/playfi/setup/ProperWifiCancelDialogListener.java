/*
 * Cancel button of the "connect to the proper Wi-Fi" dialog of MultipleDevicesContinueListener: the user stays on the
 * multiple-devices screen, so it does nothing.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

class ProperWifiCancelDialogListener implements DialogInterface.OnClickListener {

    ProperWifiCancelDialogListener(final MultipleDevicesContinueListener owner) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
