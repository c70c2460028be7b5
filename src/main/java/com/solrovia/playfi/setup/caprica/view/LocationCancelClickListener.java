package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;

/**
 * "Cancel" of the location dialog of the other-network confirm screen: closes the dialog.
 */
class LocationCancelClickListener implements DialogInterface.OnClickListener {
    final OtherNetworkConfirmFragment fragment;

    LocationCancelClickListener(OtherNetworkConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
