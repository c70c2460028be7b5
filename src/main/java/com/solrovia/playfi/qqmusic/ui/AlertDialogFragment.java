package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import b.n.a.b_2;

import com.dish.playfi.R;
import com.solrovia.playfi.services.qqmusic.QQMusicManager;

/**
 * The arguments supply the title, message, button texts and task under the alert_dialog_* keys.
 * QQMusicActivity shows this dialog under the tag "AlertDialogFragment".
 */
public class AlertDialogFragment extends DialogFragment {
    AlertDialog alertDialog;
    /**
     * Assigned in onAttach; the click listener broadcasts through it.
     */
    b_2 localBroadcastManager;
    /**
     * Read by AlertDialogClickListener to choose the action.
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
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Without arguments, every text and the task stay null.
        if (O() != null) {
            title = O().getString("alert_dialog_title");
            message = O().getString("alert_dialog_message");
            positiveButtonText = O().getString("alert_dialog_positive_button_text");
            negativeButtonText = O().getString("alert_dialog_negative_button_text");
            task = (AlertDialogTask) O().getSerializable("alert_dialog_taskenum");
        }

        qqMusicManager = QQMusicManager.getInstance();
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        // Builds an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(J(), R.style.QQMusic_AlertDialogStyle);

        builder.b(title);
        builder.a(message);

        builder.b(positiveButtonText, new AlertDialogClickListener(this));
        builder.a(negativeButtonText, new AlertDialogCancelListener(this));

        alertDialog = builder.a();

        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        localBroadcastManager = b_2.a(activity);
    }
}
