/*
 * Builds a themed alert dialog from values passed in the fragment's argument bundle. The d
 * override copies the title, message, button texts and task value into fields, and the o override
 * turns each non-null field into the matching dialog part, giving both button listeners this
 * fragment. A button is added only when its text is present, and the positive one also needs a
 * task.
 */
package com.solrovia.playfi.qobuz.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;

/**
 * This class is used to handle and launch Qobuz alert dialogs.
 */
public class AlertDialogFragment extends DialogFragment {
    private String alertTitle;
    private String alertMessage;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Read with getSerializable and cast, so the arguments must hold an AlertDialogTask under that
     * key or nothing at all.
     */
    AlertDialogTask taskType;
    LocalBroadcastManager localBroadcastManager;
    AlertDialog dialog;

    /**
     * The enum for Qobuz alert dialog tasks.
     */
    public enum AlertDialogTask {
        LOGOUT,
        RENEW_SUBSCRIPTION,
        HI_RES_QUALITY,
        GENERAL_ERROR}

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        // Without arguments every field stays null, and the dialog ends up with no title, message
        // or buttons.
        if ((args = getArguments()) != null) {
            alertTitle = args.getString("alert_dialog_title");
            alertMessage = args.getString("alert_dialog_message");
            positiveButtonText = args.getString("alert_dialog_positive_button_text");
            negativeButtonText = args.getString("alert_dialog_negative_button_text");
            taskType = (AlertDialogTask) args.getSerializable("alert_dialog_taskenum");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Qobuz_AlertDialogStyle);
        if (alertTitle != null) {
            builder.setTitle(alertTitle);
        }

        if (alertMessage != null) {
            builder.setMessage(alertMessage);
        }

        // The positive button is only shown when there is a task to run.
        if (positiveButtonText != null && taskType != null) {
            builder.setPositiveButton(positiveButtonText, new AlertDialogPositiveListener(this));
        }

        // The negative button needs only its text, so a dialog without a task can still show one.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new AlertDialogNegativeListener(this));
        }

        dialog = builder.create();

        return dialog;
    }
}
