/*
 * Shows a configurable alert dialog for the Sound Machine screens and remembers which
 * AlertDialogTask it belongs to, so the positive button can act on it. d reads the title, message,
 * button texts and task from the Bundle returned by getArguments(); o then builds the dialog from whichever
 * of these are present and keeps it in dialog; c fills localBroadcastManager.
 * AlertDialogClickListener reads taskType, localBroadcastManager and dialog straight from these
 * package-private fields, and for INVALID_AUTH calls navigateToRequestedBrowse, which rebuilds a
 * browse intent from SoundMachineSession.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dish.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.BrowseRequestType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineSession;

/**
 * An AlertDialog fragment shown for Sound Machine workflow.
 */
public class AlertDialogConstants extends androidx.fragment.app.DialogFragment {

    /**
     * Task enum used to keep track of the which task requires an AlertDialog
     * to be shown.
     */
    public enum AlertDialogTask {
        /**
         * Each constant selects one branch in AlertDialogClickListener; the value travels in the
         * Bundle as a Serializable under alert_dialog_taskenum.
         */
        GENERAL_ERROR,
        DEVICE_IN_USE,
        RESET_PASSWORD,
        AUTO_LOGIN_FAILURE,
        LOGOUT,
        INVALID_AUTH;
    }

    /**
     * Each stays null when the Bundle is missing or lacks its key, and o then leaves the matching
     * part out of the dialog.
     */
    private String title, message, positiveButtonText, negativeButtonText;
    /**
     * Package-private so AlertDialogClickListener can switch on it; while null, no positive button
     * is added.
     */
    AlertDialogTask taskType;
    /**
     * Assigned in o and set back to null by AlertDialogClickListener after it dismisses the
     * dialog.
     */
    androidx.appcompat.app.AlertDialog dialog;
    /**
     * Assigned only in c, so every method here that sends an intent depends on c having run first.
     */
    LocalBroadcastManager localBroadcastManager;


    /**
     * Helper method to send an intent to navigate to the requested browse.
     */
    final void navigateToRequestedBrowse() {
        // Get the request type from SoundMachineSession
        String requestType = SoundMachineSession.getInstance().getRequestType();
        // Get the genre id from SoundMachineSession
        String genreId = SoundMachineSession.getInstance().getGenreId();
        // Get the action bar title from SoundMachineSession
        String actionBarTitle = SoundMachineSession.getInstance().getActionBarTitle();
        // Using the request type, generate the browse request type for launching
        BrowseRequestType browseRequestType = BrowseRequestType.fromString(requestType);
        // When fromString yields null, no intent is sent and the call has no effect.
        if (browseRequestType != null) {
            Intent intent = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
            // Request that the current stack be cleared immediately
            intent.putExtra("com.solrovia.playfi.soundmachine.extra.clear_immediate",
                    true);
            // The four top-level types get a fixed title from string resources, while
            // GENRE_PLAYLIST reuses the genre id and title stored in the session; for example, a
            // session on GENRE_PLAYLIST yields an intent with the clear flag, that genre id and
            // title, and GENRE_PLAYLIST as request type. Any other type reaches default and the
            // intent goes out carrying only the clear flag.
            switch (browseRequestType) {
                case GENRES:
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.GENRES);
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Genres));
                    break;
                case STATIONS:
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.STATIONS);
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Stations));
                    break;
                case MIXES:
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.MIXES);
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Mixes));
                    break;
                case SCHEDULES:
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.SCHEDULES);
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Schedules));
                    break;
                case GENRE_PLAYLIST:
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.genre_id",
                            genreId);
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            actionBarTitle);
                    intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.GENRE_PLAYLIST);
                    break;
                default:
                    break;
            }
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getArguments() returns null every field keeps its prior value, so on a fresh instance taskType
        // stays null and no positive button is built.
        if (getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            taskType = (AlertDialogTask) getArguments().getSerializable("alert_dialog_taskenum");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.SoundMachine_AlertDialogStyle);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // Both values are required: without a task type the listener would have no branch to
        // switch on.
        if (positiveButtonText != null && taskType != null) {
            builder.setPositiveButton(positiveButtonText, new AlertDialogClickListener(this));
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new AlertDialogCancelClickListener(this));
        }
        // Stored as well as returned so AlertDialogClickListener can clear the reference once it
        // has dismissed the dialog.
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
