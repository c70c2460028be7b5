/*
 * Forwards a tapped dialog item to the SDK controller: the zero-based index becomes a one-based
 * level and is sent with a fixed function code and fixed string argument.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

class OpusEncodingDialogListener implements DialogInterface.OnClickListener {

    OpusEncodingDialogListener(MediaBrowserActivity activity) {
        this.activity = activity;
    }

    final MediaBrowserActivity activity;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The selected complexity level is one-based
        AppLog.verbose(MediaBrowserActivity.LOG_TAG, "showOpusEncodingComplexityDialog() - " + (which + 1));
        // E.g. tapping the third item (which = 2) sends 3.
        activity.sdkController.invokeFunction(391811, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", Integer.valueOf(which + 1)});
    }
}
