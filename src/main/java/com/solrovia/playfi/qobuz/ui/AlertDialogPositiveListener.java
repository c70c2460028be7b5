/*
 * The positive button of a Qobuz alert dialog: it sends the action of the dialog's task (sign out,
 * renew the subscription); an acknowledgement (hi-res notice, error) only closes the dialog.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.DialogInterface;
import android.content.Intent;

class AlertDialogPositiveListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    AlertDialogPositiveListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.taskType == AlertDialogFragment.AlertDialogTask.LOGOUT) {
            fragment.localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.qobuz.log_out"));
        } else if (fragment.taskType == AlertDialogFragment.AlertDialogTask.RENEW_SUBSCRIPTION) {
            fragment.localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.qobuz.renew_subscription"));
        }
        dialog.dismiss();
    }
}
