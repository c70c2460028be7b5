/*
 * Builds a modal alert dialog from values read out of the fragment arguments in onCreate, so the
 * arguments must be set before the fragment is created. onCreateDialog adds a title, message and
 * buttons only for the values that are non-null. Only the CREATE_NEW_PLAYLIST type adds a text
 * field for a playlist name. Clicks, text changes, focus, keys and showing are each handed to a
 * helper listener object that receives this fragment.
 */
package com.solrovia.playfi.juke.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

public class AlertDialogFragment extends androidx.fragment.app.DialogFragment {

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Null when the arguments carry no type; then no type-specific view and no positive button are
     * added.
     */
    AlertType alertType;
    AlertDialog dialog;
    LocalBroadcastManager broadcastManager;

    /**
     * Read with getInt under the same key that ContextMenuFragment fills with a ContextMenuType
     * ordinal; a missing key yields 0.
     */
    int contextMenuType;
    String commonId;

    public AlertDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Juke_AlertDialogStyle);


        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }


        if (alertType != null) {
            switch (alertType) {
                case CREATE_NEW_PLAYLIST:
                    addEditTextField(builder);
                    break;
            }
        }

        // A positive button needs both a label and a type, so with no type the dialog offers at
        // most the negative button.
        if (positiveButtonText != null && alertType != null) {
            builder.setPositiveButton(positiveButtonText, new AlertDialogClickListener(AlertDialogFragment.this));
        }

        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new RenewSubscriptionClickListener(AlertDialogFragment.this));
        }

        dialog = builder.create();

        // Set on the created dialog because AlertDialog.Builder has no show listener of its own.
        dialog.setOnShowListener(new CreatePlaylistShowListener(AlertDialogFragment.this));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            // A missing key gives null here, which the null checks in onCreateDialog then skip.
            alertType = (AlertType) getArguments().getSerializable("alert_dialog_taskenum");
            contextMenuType = getArguments().getInt("com.solrovia.playfi.juke.extra.context_menu_type");
            commonId = getArguments().getString("com.solrovia.playfi.juke.extra.common_id");
        }
    }


    /**
     * Makes the name field the dialog's content view and the dialog non-cancelable; key presses go
     * to AlertKeyListener instead.
     */
    private void addEditTextField(AlertDialog.Builder builder) {
        EditText input = new EditText(getContext());
        final InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        input.setId(R.id.edittext);

        input.setHint(R.string.Playlist_Name);
        // Playlist names get the same input filters the application uses for device names.
        InputFilter[] filters = ApplicationSingleton.getInstance().getDeviceNameFilters();

        input.setFilters(filters);

        input.addTextChangedListener(new PlaylistNameWatcher(this));
        input.setOnFocusChangeListener(new EditTextFocusListener(this, input, inputMgr));

        input.requestFocus();

        builder.setView(input);
        builder.setCancelable(false);
        builder.setOnKeyListener(new AlertKeyListener(this));
    }

    public enum AlertType {
        LOGOUT, RENEW_SUBSCRIPTION, GENERAL_ERROR, CREATE_NEW_PLAYLIST, HI_RES_QUALITY
    }

}
