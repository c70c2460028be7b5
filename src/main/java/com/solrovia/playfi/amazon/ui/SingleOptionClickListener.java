/*
 * The only option of an Amazon error dialog: closes it, and signs out when the dialog or the error
 * asks for it.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.amazon.Error;

class SingleOptionClickListener implements DialogInterface.OnClickListener {
    final AmazonErrorDialogFragment fragment;
    final Error error;
    final boolean shouldLogOut;

    SingleOptionClickListener(AmazonErrorDialogFragment fragment, Error error, boolean shouldLogOut) {
        this.fragment = fragment;
        this.error = error;
        this.shouldLogOut = shouldLogOut;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if ((shouldLogOut || error.getShouldLogout()) && fragment.getActivity() != null) {
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("com.solrovia.playfi.amazon.log_out"));
        }
        dialogInterface.dismiss();
    }
}
