package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

/**
 * "Create a new play queue?" was cancelled: the queue stays as it is.
 */
class DialogDismissListener implements DialogInterface.OnCancelListener {

    final ContentFragment owner;

    DialogDismissListener(ContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.d("DLNAContentFragment", "new play queue cancelled");
    }
}
