/*
 * Builds and shows the Google Play Music alerts with AlertDialog.Builder. The listener-based show
 * wraps the AlertDialogListener in one DialogInterface.OnClickListener that routes on the button
 * code, then passes it to the builder-based show. That method attaches the same click listener to
 * both buttons. The wrapper's cancel listener is added to the returned dialog after it is already
 * showing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the Google Play Music alerts: a title, a message, a positive and an optional negative
 * button, the clicks going to the given listener.
 */
public class AlertDialogHelper {

    /**
     * Receives the buttons of an alert.
     */
    public interface AlertDialogListener {
        default void onPositiveButtonClicked() {
        }

        default void onNegativeButtonClicked() {
        }

        /**
         * The forms that take a dialog default to the no-argument forms, so an implementer
         * overrides whichever it needs. Overriding this form means onPositiveButtonClicked is no
         * longer called.
         */
        default void onPositiveButtonClick(DialogInterface dialogInterface) {
            onPositiveButtonClicked();
        }

        default void onNegativeButtonClick(DialogInterface dialogInterface) {
            onNegativeButtonClicked();
        }

        default void onNeutralButtonClick(DialogInterface dialogInterface) {
        }

        default void onCancelClick(DialogInterface dialogInterface) {
        }
    }

    public AlertDialog show(Context context, String title, String message, String positiveLabel,
                            String negativeLabel, final AlertDialogListener listener, boolean cancelable) {
        // Any code other than positive or negative goes to onNeutralButtonClick.
        AlertDialog dialog = show(context, title, message, positiveLabel, negativeLabel, (dialogInterface, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onPositiveButtonClick(dialogInterface);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                listener.onNegativeButtonClick(dialogInterface);
            } else {
                listener.onNeutralButtonClick(dialogInterface);
            }
        }, cancelable);
        // The listener must not be null: this method reference throws NullPointerException at once
        // on a null receiver. The cancel callback fires only through back or outside touches,
        // which cancelable allows.
        dialog.setOnCancelListener(listener::onCancelClick);
        return dialog;
    }

    public AlertDialog show(Context context, String title, String message, String positiveLabel,
                            String negativeLabel, DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, listener);
        // With a null label no negative button is added, so the alert has a single button.
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, listener);
        }
        return builder.show();
    }
}
