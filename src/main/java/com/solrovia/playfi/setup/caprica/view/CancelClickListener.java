package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;

/**
 * "Cancel" of the dialog shown when location access was refused: closes the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final SelectNetworkFragment fragment;

    CancelClickListener(SelectNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
