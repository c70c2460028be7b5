/*
 * Shows a configurable alert dialog whose title, message, button labels, kind and station object
 * all come from the argument bundle. d copies these values into fields, and onCreateDialog builds
 * the dialog from whichever of them are set. onAttach fetches broadcaster. The button listeners
 * are given this fragment, so they can reach broadcaster, alertType, dialogId and dialog.
 */
package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class KKBoxDialogs extends DialogFragment {

    /**
     * Package-private, as are dialogId, broadcaster and dialog, so listeners in this package can
     * read them.
     */
    AlertDialogTask alertType;
    String dialogId;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private Object station;
    LocalBroadcastManager broadcaster;
    AlertDialog dialog;

    public enum AlertDialogTask {
        REMOVE_FAVORITE,
        GENERAL_ERROR,
        SIGN_OUT,
        UNAVAILABLE_TRACKS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dialogId = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_Id");
            title = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_title");
            message = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_message");
            positiveText = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text");
            negativeText = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text");
            alertType = (AlertDialogTask)getArguments().getSerializable("com.solrovia.playfi.kkbox.alert_dialog_taskenum");
            station = getArguments().getSerializable("com.solrovia.playfi.kkbox.station_object");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each part is added only when its value is set, so an empty bundle yields a dialog
        // without title, message or buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.KKBox_AlertDialogStyle);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // Passes true only for REMOVE_FAVORITE, and false for every other kind, including a null
        // type.
        builder.setCancelable(alertType == AlertDialogTask.REMOVE_FAVORITE);
        // A positive button is added only when both its label and a dialog kind are present.
        if (positiveText != null && alertType != null) {
            builder.setPositiveButton(positiveText, new AlertDialogPositiveListener(this));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new AlertDialogNegativeListener(this));
        }

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtained from the application context rather than from the attaching context.
        broadcaster = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

}
