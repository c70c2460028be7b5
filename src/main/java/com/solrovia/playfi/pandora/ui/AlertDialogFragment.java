/*
 * Builds one AlertDialog per fragment from its argument bundle, choosing text and buttons by the
 * dialog type. Button taps do not act on screens directly: they send local broadcasts that
 * PandoraActivity's receiver turns into navigation, or, for station deletion, start a background
 * task that broadcasts its outcome. A missing bundle is treated as empty, which gives a general
 * error with the default title and no message.
 */
package com.solrovia.playfi.pandora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;

/**
 * The Pandora screens' alert dialogs, set up from their arguments: the dialog type (the ordinal of
 * {@link AlertDialogType}), the index of the error message in {@link PandoraErrorMessages}, and an
 * optional title, icon and station. The dialogs answer through PandoraActivity's local broadcasts.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Dialogs are chosen by ordinal, so reordering these constants changes which dialog any sent
     * index opens.
     */
    public enum AlertDialogType {
        GENERAL_ERROR, ERROR_IN_LOGIN, UNSUPPORTED_PARTNER, PLAYBACK_ERROR, ADD_VARIETY, LOGOUT, DELETE_STATION, SKIP_LIMIT
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // With no type key the ordinal is 0, GENERAL_ERROR; an ordinal past the last constant
        // throws.
        AlertDialogType type = AlertDialogType.values()[args.getInt("com.solrovia.playfi.pandora.extra.alert_dialog_type", 0)];
        // The default -1 fails the range check below, so no indexed message is set.
        int messageIndex = args.getInt("com.solrovia.playfi.pandora.extra.error_message_index", -1);
        Context context = requireActivity();
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Pandora_AlertDialogStyle);
        // The title falls back to the Pandora string only when the key is absent.
        builder.setTitle(args.getString("com.solrovia.playfi.pandora.extra.alert_dialog_title", getString(R.string.Pandora)));
        // The icon is set only when the key exists, since getInt would otherwise give 0.
        if (args.containsKey("com.solrovia.playfi.pandora.extra.alert_dialog_icon")) {
            builder.setIcon(args.getInt("com.solrovia.playfi.pandora.extra.alert_dialog_icon"));
        }
        // This message stays only for GENERAL_ERROR and ERROR_IN_LOGIN; every other type calls
        // setMessage again below, which replaces it.
        if (messageIndex >= 0 && messageIndex < PandoraErrorMessages.messages.size()) {
            builder.setMessage(PandoraErrorMessages.messages.get(messageIndex));
        }

        switch (type) {
            case LOGOUT:
                builder.setMessage(R.string.Pandora_Sign_Out_Message);
                builder.setPositiveButton(R.string.Sign_Out, (dialog, which) ->
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora.logout_task")));
                // A null listener makes Cancel just close the dialog.
                builder.setNegativeButton(R.string.Cancel, null);
                break;
            case DELETE_STATION:
                // The station is read when the dialog is built and captured by the Delete
                // listener, together with the whole bundle, so the success broadcast carries the
                // same extras.
                PandoraStation station = (PandoraStation) args.getSerializable("com.solrovia.playfi.pandora.extra.station");
                builder.setMessage(getString(R.string.Pandora_Delete_Station_Message, args.getString("com.solrovia.playfi.pandora.extra.station_name")));
                builder.setPositiveButton(R.string.Delete, (dialog, which) -> new DeleteStationTask(broadcaster, station, args).execute());
                builder.setNegativeButton(R.string.Cancel, null);
                break;
            case UNSUPPORTED_PARTNER:
                builder.setMessage(R.string.Pandora_Unsupported_Partner);
                // UNSUPPORTED_PARTNER and GENERAL_ERROR both end with goto_main_menu, which the
                // receiver handles by closing the Pandora activity.
                builder.setPositiveButton(R.string.OK, (dialog, which) ->
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora.goto_main_menu")));
                break;
            case GENERAL_ERROR:
                builder.setPositiveButton(R.string.OK, (dialog, which) ->
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora.goto_main_menu")));
                break;
            case ERROR_IN_LOGIN:
                // login_fail makes the activity hide the loading screen and show the sign-in
                // again.
                builder.setPositiveButton(R.string.OK, (dialog, which) ->
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora.login_fail")));
                break;
            case PLAYBACK_ERROR:
                builder.setMessage(R.string.Playback_Failed);
                builder.setPositiveButton(R.string.OK, null);
                break;
            case ADD_VARIETY:
                builder.setMessage(R.string.Pandora_Variety_Added);
                builder.setPositiveButton(R.string.OK, (dialog, which) ->
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora.station_list_fragment")));
                break;
            case SKIP_LIMIT:
                builder.setMessage(R.string.Pandora_Skip_Limit_Reached);
                builder.setPositiveButton(R.string.OK, null);
                break;
        }
        return builder.create();
    }

    /**
     * Deletes the station from the account, then tells the screens (with the pop-now-playing
     * request of the dialog's arguments); a failure is shown as the result's message.
     */
    static class DeleteStationTask extends com.solrovia.playfi.widget.BackgroundTask<Void, Void, PandoraException> {

        /**
         * Held instead of the fragment, so the task needs nothing from the dialog, which closes
         * when its button is tapped.
         */
        private final LocalBroadcastManager broadcaster;
        private final PandoraStation station;
        private final Bundle args;

        DeleteStationTask(LocalBroadcastManager broadcaster, PandoraStation station, Bundle args) {
            this.broadcaster = broadcaster;
            this.station = station;
            this.args = args;
        }

        /**
         * The exception is returned rather than thrown, so success (null) and failure both reach
         * onPostExecute.
         */
        @Override
        protected PandoraException doInBackground(Void... voids) {
            try {
                UserSettings.getInstance().deleteStation(station);
                return null;
            } catch (PandoraException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(PandoraException error) {
            if (error == null) {
                Intent intent = new Intent("com.solrovia.playfi.pandora.delete_station_success");
                // The dialog's arguments ride along so the receiver's delete_station_success case
                // can decide from them whether to pop Now Playing.
                intent.putExtras(args);
                broadcaster.sendBroadcast(intent);
            } else {
                Intent intent = new Intent("com.solrovia.playfi.pandora.error_toast");
                // The receiver turns this result into text through PandoraErrorMessages.MESSAGES,
                // keyed by the result's code.
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", error.getResult());
                broadcaster.sendBroadcast(intent);
            }
        }
    }
}
