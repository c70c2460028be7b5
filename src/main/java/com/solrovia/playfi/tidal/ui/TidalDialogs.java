/*
 * Builds a Tidal-styled alert dialog whose title, message, button labels and follow-up error type
 * come from the fragment arguments read in d(Bundle). o(Bundle) then adds only the parts that were
 * supplied and keeps the result in alertDialog.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import com.dish.playfi.R;

/**
 * Dialog fragment for various Tidal dialogs
 */
public class TidalDialogs extends androidx.fragment.app.DialogFragment {

    /**
     * Obtained from the context in c(Context); null before that.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private String title, message, positiveButtonText, negativeButtonText;
    /**
     * Stays null when the arguments omit it, which hides the positive button even when its text is
     * given.
     */
    TidalErrorType taskEnum;
    AlertDialog alertDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configure alert dialog fragment
        if (getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            taskEnum = (TidalErrorType)getArguments().getSerializable("alert_dialog_taskenum");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Tidal_AlertDialogStyle);

        // Only set the title if it is provided.
        if (title != null) {
            builder.setTitle(title);
        }

        // Only set the message if it is provided.
        if (message != null) {
            builder.setMessage(message);
        }

        // The positive button is only shown when a task type is provided.
        if (positiveButtonText != null && taskEnum != null) {
            // Both button listeners are built with a reference to this fragment.
            builder.setPositiveButton(positiveButtonText, new TidalDialogPositiveListener(this));
        }

        //button click listener so we can dismiss the dialog
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new TidalDialogNegativeListener(this));
        }

        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * An enumeration to communicate the desired post-AlertDialog processing to be performed.
     */
    public enum TidalErrorType {
        LOGOUT,
        INSUFFICIENT_PRIVILEGES,
        INVALID_SUBSCRIPTION,
        INVALID_SESSION,
        GENERAL_ERROR
    }
}
