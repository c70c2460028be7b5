/*
 * Builds a Tidal-styled alert dialog whose title, message, button labels and follow-up error type
 * come from the fragment arguments read in d(Bundle). o(Bundle) then adds only the parts that were
 * supplied and keeps the result in alertDialog.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.k;
import com.dish.playfi.R;

/**
 * Dialog fragment for various Tidal dialogs
 */
public class TidalDialogs extends androidx.fragment.app.d_2 {

    /**
     * Obtained from the context in c(Context); null before that.
     */
    b.n.a.b_2 broadcastManager;
    private String title, message, positiveButtonText, negativeButtonText;
    /**
     * Stays null when the arguments omit it, which hides the positive button even when its text is
     * given.
     */
    TidalErrorType taskEnum;
    k alertDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    public void c(Context activity) {
        super.c(activity);
        broadcastManager = b.n.a.b_2.a(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Configure alert dialog fragment
        if (O() != null) {
            title = O().getString("alert_dialog_title");
            message = O().getString("alert_dialog_message");
            positiveButtonText = O().getString("alert_dialog_positive_button_text");
            negativeButtonText = O().getString("alert_dialog_negative_button_text");
            taskEnum = (TidalErrorType)O().getSerializable("alert_dialog_taskenum");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog o(Bundle savedInstanceState) {
        k.a_2 builder = new k.a_2(J(), R.style.Tidal_AlertDialogStyle);

        // Only set the title if it is provided.
        if (title != null) {
            builder.b(title);
        }

        // Only set the message if it is provided.
        if (message != null) {
            builder.a(message);
        }

        // The positive button is only shown when a task type is provided.
        if (positiveButtonText != null && taskEnum != null) {
            // Both button listeners are built with a reference to this fragment.
            builder.b(positiveButtonText, new TidalDialogPositiveListener(this));
        }

        //button click listener so we can dismiss the dialog
        if (negativeButtonText != null) {
            builder.a(negativeButtonText, new TidalDialogNegativeListener(this));
        }

        alertDialog = builder.a();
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
