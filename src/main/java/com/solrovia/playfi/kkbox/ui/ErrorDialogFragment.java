/*
 * Builds a KKBox error dialog from an error code and an optional server Error, both read from the
 * argument bundle. The title, message and button depend on the code and on whether an Error with a
 * code is present. The click and cancel listeners receive this fragment and read errorType and
 * broadcaster from it.
 */
package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.models.Error;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Package-private, like errorType, so ErrorDialogClickListener can read it.
     */
    LocalBroadcastManager broadcaster;
    KKBoxErrorCode errorType;
    private Error error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            errorType = (KKBoxErrorCode)getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.error_code");
            error = (Error)getArguments().getSerializable("com.solrovia.playfi.kkbox.error");
        }

        broadcaster = LocalBroadcastManager.getInstance(getActivity());

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        String title = getResources().getString(R.string.KKBOX);
        String message = null;
        int button = -1;
        // -1 stands for no server Error, and an Error whose own code is -1 is treated the same
        // way.
        int errorCode = -1;
        if (error != null) {
            errorCode = error.getCode();
        }
        // A server-side error brings its own message; otherwise a generic one is shown.
        if (errorCode != -1) {
            String errorMessage = error.getMessage();
            // With a server error, a timeout gets the network-problems title and invalid
            // authentication keeps the KKBox title; both show the server message. Other codes keep
            // the KKBOX title, no message and button -1.
            switch (errorType) {
                case CONNECTION_TIMEOUT:
                    title = getResources().getString(R.string.Network_Problems);
                    message = errorMessage;
                    button = android.R.string.ok;
                    break;
                case PLAYFI_KKBOX_INVALID_AUTHENTICATION:
                    title = getResources().getString(R.string.KKBOX);
                    message = errorMessage;
                    button = android.R.string.ok;
                    break;
                default:
                    break;
            }
        } else {
            // Without a server error, only a timeout gets text: the network-problems title and a
            // try-again message. Every other code, invalid authentication included, keeps the
            // defaults.
            switch (errorType) {
                case CONNECTION_TIMEOUT:
                    title = getResources().getString(R.string.Network_Problems);
                    message = getResources().getString(R.string.Please_Try_Again_Later);
                    button = android.R.string.ok;
                    break;
                default:
                    break;
            }
        }
        builder.setTitle(title);
        builder.setMessage(message);
        // The click listener is attached even when button is still -1.
        builder.setPositiveButton(button, new ErrorDialogClickListener(this));
        builder.setOnCancelListener(new ErrorDialogCancelListener(this));
        return builder.create();
    }
}
