/*
 * On OK, sends an intent with the network_failure action through the LocalBroadcastManager obtained for the
 * application context.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class NetworkErrorOkListener implements DialogInterface.OnClickListener {
    final RhapsodyErrorDialogFragment dialogFragment;

    NetworkErrorOkListener(RhapsodyErrorDialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent networkFailureIntent = new Intent("com.solrovia.playfi.rhapsody.network_failure");

        // The application context is taken from the fragment's J, so the call needs the fragment
        // to be attached at click time.
        LocalBroadcastManager.getInstance(this.dialogFragment.getActivity().getApplicationContext()).sendBroadcast(networkFailureIntent);
    }
}
