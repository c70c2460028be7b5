/*
 * The negative button of a Qobuz alert dialog: declining a subscription renewal is reported, any
 * other dialog just closes.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.DialogInterface;
import android.content.Intent;

class AlertDialogNegativeListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    AlertDialogNegativeListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.taskType == AlertDialogFragment.AlertDialogTask.RENEW_SUBSCRIPTION) {
            fragment.localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.qobuz.renew_subscription_cancel"));
        }
        dialog.dismiss();
    }
}
