/*
 * Handles the OK button of the endpoint dialog built in AmazonErrorDialogFragment: non-empty text
 * is saved as the USER_ENTERED_ENDPOINT setting on AmazonSession, and then an intent with the
 * login_fragment action is sent.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.AmazonSettings;

class UserEndpointClickListener implements DialogInterface.OnClickListener {
    final AmazonErrorDialogFragment fragment;
    final AppCompatEditText endpointText;
    final AlertDialog dialog;

    UserEndpointClickListener(AmazonErrorDialogFragment fragment, AppCompatEditText endpointText, AlertDialog dialog) {
        this.fragment = fragment;
        this.endpointText = endpointText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Null or empty text skips both the save and the intent.
        if(endpointText.getText() != null && !endpointText.getText().toString().isEmpty()) {
            AmazonSession.getInstance().putSetting(AmazonSettings.Key.USER_ENTERED_ENDPOINT, endpointText.getText().toString());
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.getActivity());
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.amazon.login_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
        // Runs on every click, so the dialog closes even when nothing was saved.
        dialog.dismiss();
    }
}
