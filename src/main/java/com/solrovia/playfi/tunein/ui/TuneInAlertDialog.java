/*
 * Builds an alert dialog from the fragment's argument bundle: a title, a message made from the
 * subtitle and the message, a positive button and an optional negative button. The positive button
 * acts only for REMOVE_FAVORITE, where it passes the stored Child to TuneInActions.toggleFavorite;
 * for ITEM_DETAILS it only closes the dialog. The arguments are read when the dialog is created,
 * so newInstance has to set the bundle before the dialog is shown.
 */
package com.solrovia.playfi.tunein.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solrovia.playfi.sdk.tunein.Child;

/**
 * The TuneIn alert dialogs: an item's details, and the confirmation before a favourite is removed.
 * Its arguments are the extras of the launch broadcast (alert_dialog_title, ..._taskenum).
 */
public class TuneInAlertDialog extends DialogFragment {

    /**
     * What the positive button does.
     */
    public enum AlertDialogTask {
        ITEM_DETAILS,
        REMOVE_FAVORITE
    }

    public static TuneInAlertDialog newInstance(Bundle extras) {
        TuneInAlertDialog dialog = new TuneInAlertDialog();
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument bundle becomes an empty one, so every lookup below returns null
        // instead of throwing.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final AlertDialogTask task = (AlertDialogTask) args.getSerializable("alert_dialog_taskenum");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(args.getString("alert_dialog_title"));
        String subtitle = args.getString("alert_dialog_subtitle");
        String message = args.getString("alert_dialog_message");
        if (subtitle != null || message != null) {
            // With subtitle "A" and message "B" the text is "A", a blank line, then "B"; when only
            // one is set it is shown alone, and when both are null no message is set.
            builder.setMessage(subtitle == null ? message : message == null ? subtitle : subtitle + "\n\n" + message);
        }
        builder.setPositiveButton(args.getString("alert_dialog_positive_button_text"), (dialog, which) -> {
            if (task == AlertDialogTask.REMOVE_FAVORITE) {
                // The context is looked up when the button is pressed, not when the dialog is
                // built; the task and the arguments were captured when the dialog was created.
                TuneInActions.getInstance().forContext(requireContext()).toggleFavorite(null,
                        (Child) args.getSerializable("alert_dialog_object"), true, requireContext());
            }
        });
        if (args.getString("alert_dialog_negative_button_text") != null) {
            builder.setNegativeButton(args.getString("alert_dialog_negative_button_text"), null);
        }
        return builder.create();
    }
}
