/*
 * Builds one alert dialog for each request, picking the kind from an int argument through
 * DialogTypeId.fromId. Most positive buttons act only by sending a local broadcast whose action
 * names what the screens should do next. The create-playlist kind instead keeps its track ids and
 * its dialog in fields, so the OK and Cancel listeners, which are given this fragment, can reach
 * them. Arguments arrive through n before the dialog is shown. With no arguments at all, the
 * playback error dialog shows.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PreferenceStore;

/**
 * The iHeartRadio screens' alert dialogs: the argument
 * "com.solrovia.playfi.iheartradio.settings.alert_dialog_type" (a {@link DialogTypeId} id) tells
 * which one; its positive button does what the dialog asks (sign out, sign in, forget the
 * location, open the location settings, create a playlist).
 */
public class DialogType extends DialogFragment {

    /**
     * The kinds of dialog, by the id that the requests carry.
     */
    public enum DialogTypeId {
        /**
         * Each constant's id is its ordinal, so reordering or inserting constants changes which
         * dialog an id that is already stored or sent opens.
         */
        LOGOUT_DIALOG,
        SIGNIN_OR_SIGNUP_DIALOG,
        RESET_LOCATION_DIALOG,
        LOCATION_SETTING_DIALOG,
        PLAYBACK_ERROR,
        UNSUPPORTED_LOCATION,
        CREATE_PLAYLIST_DIALOG,
        CAPRICA_SERVICE_PRESET_LOGIN;

        /**
         * getId and getValue return the same number.
         */
        public int getId() {
            return ordinal();
        }

        public int getValue() {
            return ordinal();
        }

        /**
         * Any id outside 0..7 falls back to PLAYBACK_ERROR, including the -1 used when the
         * argument is missing. For example, 2 gives RESET_LOCATION_DIALOG and 8 gives
         * PLAYBACK_ERROR.
         */
        static DialogTypeId fromId(int id) {
            return id >= 0 && id < values().length ? values()[id] : PLAYBACK_ERROR;
        }
    }

    /** The name typed for a new playlist ("" after a cancel). */
    String playlistName = "";
    /** The tracks that a new playlist starts with. */
    int[] trackIds;
    /** The dialog that asks for a new playlist's name. */
    Dialog createPlaylistDialog;
    /**
     * Set at the start of onCreateDialog, before any button can be clicked; send relies on that
     * order.
     */
    LocalBroadcastManager broadcastManager;

    /** Takes the dialog's arguments (its kind, the tracks of a new playlist). */
    public void n(Bundle arguments) {
        setArguments(arguments);
    }

    /**
     * requireContext throws when the fragment is not attached, so call this only while it is.
     */
    Context getHostContext() {
        return requireContext().getApplicationContext();
    }

    /** The new playlist was not made: nothing was sent, the dialog just closes. */
    void onPlaylistDialogCancelled() {
        trackIds = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must come first, because every positive-button lambda below reaches send, which uses
        // this field.
        broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        // An empty Bundle makes getInt return the -1 default, so a dialog without arguments
        // becomes the playback error.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        DialogTypeId type = DialogTypeId.fromId(arguments.getInt("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", -1));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.IHeartRadio_AlertDialogStyle)
                .setTitle(R.string.IHeartRadio);
        switch (type) {
            case LOGOUT_DIALOG:
                builder.setMessage(R.string.IHeartRadio_Logout_Question)
                        .setPositiveButton(R.string.IHeartRadio_Settings_LogOut, (dialog, which) -> send("com.solrovia.playfi.iheartradio.log_out"))
                        .setNegativeButton(R.string.Cancel, null);
                break;
            case SIGNIN_OR_SIGNUP_DIALOG:
            // Both sign-in kinds share the same buttons and broadcast; only the message differs.
            case CAPRICA_SERVICE_PRESET_LOGIN:
                builder.setMessage(type == DialogTypeId.SIGNIN_OR_SIGNUP_DIALOG ? R.string.IHeartRadio_SignIn_Or_SignUp_Message
                                : R.string.IHeartRadio_Preset_Login_Message)
                        .setPositiveButton(R.string.Sign_In, (dialog, which) -> send("com.solrovia.playfi.iheartradio.login_fragment"))
                        .setNegativeButton(R.string.Cancel, null);
                break;
            case RESET_LOCATION_DIALOG:
                builder.setMessage(R.string.IHeartRadio_Reset_Location_Question)
                        .setPositiveButton(R.string.Yes, (dialog, which) -> {
                            // The stored market id is removed before the broadcast, and broadcasts
                            // are delivered later, so any receiver already finds no stored
                            // location.
                            PreferenceStore.getInstance(getHostContext()).remove("com.solrovia.playfi.iheartradio.extra.marketId");
                            send("com.solrovia.playfi.iheartradio.live_radio_fragment");
                        })
                        .setNegativeButton(R.string.No, null);
                break;
            case LOCATION_SETTING_DIALOG:
                builder.setMessage(R.string.IHeartRadio_Location_Setting_Message)
                        .setPositiveButton(R.string.Settings, (dialog, which) ->
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                        .setNegativeButton(R.string.Cancel, null);
                break;
            case CREATE_PLAYLIST_DIALOG:
                // Null when the request carried no track ids.
                trackIds = arguments.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");
                builder.setTitle(R.string.Playlist_Name)
                        .setView(R.layout.generic_fragment_edittext)
                        .setPositiveButton(R.string.OK, new PlaylistCreateClickListener(this))
                        .setNegativeButton(R.string.Cancel, new DialogCancelClickListener(this));
                // Returns here instead of at the end, after replacing the title. The built dialog
                // is also kept in the field, where the listeners can reach it through this
                // fragment.
                createPlaylistDialog = builder.create();
                return createPlaylistDialog;
            case UNSUPPORTED_LOCATION:
                builder.setMessage(R.string.IHeartRadio_Unsupported_Location_Message)
                        .setPositiveButton(R.string.OK, null);
                break;
            // Covers PLAYBACK_ERROR and any kind without its own case.
            default:
                builder.setMessage(R.string.IHeartRadio_Playback_Error_Message)
                        .setPositiveButton(R.string.OK, null);
                break;
        }
        return builder.create();
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process, and it does so
     * asynchronously on the main thread.
     */
    private void send(String action) {
        broadcastManager.sendBroadcast(new Intent(action));
    }
}
