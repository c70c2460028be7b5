/*
 * The OK button of an Amazon error dialog without options: closes it, and signs out when the
 * dialog asks for it.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class OkClickListener implements DialogInterface.OnClickListener {
    final AmazonErrorDialogFragment fragment;
    final boolean shouldLogOut;

    OkClickListener(AmazonErrorDialogFragment fragment, boolean shouldLogOut) {
        this.fragment = fragment;
        this.shouldLogOut = shouldLogOut;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (shouldLogOut && fragment.getActivity() != null) {
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("com.solrovia.playfi.amazon.log_out"));
        }
        dialogInterface.dismiss();
    }
}
