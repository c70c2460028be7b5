/*
 * Builds a two-button AlertDialog whose title, message, button labels and task come from the
 * fragment arguments. onAttach stores the local broadcast manager, onCreate reads the arguments,
 * and onCreateDialog wires the positive button to AlertDialogClickListener and the negative one to
 * AlertDialogCancelListener. The fragment lifecycle runs these three in that order, so a button
 * listener finds the fields it reads already set. The package-visible fields are how the listeners
 * reach the task, the broadcast manager and the built dialog.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog; the click listener sets it back to null after dismissing.
     */
    AlertDialog alertDialog;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Stays null when the fragment has no arguments.
     */
    AlertDialogTask task;
    private QQMusicManager qqMusicManager;
    private String title;
    private String message;
    private String negativeButtonText;
    private String positiveButtonText;

    public enum AlertDialogTask {
        LOGOUT, SIGNIN, REMOVE_FROM_FAVORITE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every value stays null and the builder receives null title, message
        // and labels.
        if (getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            // The task is stored as a Serializable under its own key and cast back to the enum.
            task = (AlertDialogTask) getArguments().getSerializable("alert_dialog_taskenum");
        }

        qqMusicManager = QQMusicManager.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.QQMusic_AlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positiveButtonText, new AlertDialogClickListener(this));
        builder.setNegativeButton(negativeButtonText, new AlertDialogCancelListener(this));

        alertDialog = builder.create();

        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }
}
