/*
 * The Deezer alert dialog. Its arguments are the extras of a launch_alert_dialog broadcast: title,
 * message, button texts, the task to run when the positive button is pressed, and the ids that the
 * task needs. The delete tasks remove the item from the user's favourites (or delete the playlist)
 * in the background and broadcast the matching update action; the logout task signs out.
 */
package com.solrovia.playfi.deezer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.deezer.DeezerItemType;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Playlist;

public class DeezerDialogTask extends DialogFragment {

    private static final String EXTRA = "com.solrovia.playfi.deezer.extra.";

    /**
     * What the positive button of the dialog does.
     */
    public enum AlertTaskType {
        DELETE_ALBUM,
        DELETE_ARTIST,
        DELETE_ARTIST_CONTENT,
        DELETE_PLAYLIST,
        LOGOUT,
        TRACK_ALREADY_FAVORITED,
        TRACK_UNAVAILABLE
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(args.getString("alert_dialog_title"));
        builder.setMessage(args.getString("alert_dialog_message"));
        String positive = args.getString("alert_dialog_positive_button_text");
        String negative = args.getString("alert_dialog_negative_button_text");
        final AlertTaskType task = (AlertTaskType) args.getSerializable("alert_dialog_task_enum");
        if (positive != null) {
            builder.setPositiveButton(positive, (dialog, which) -> runTask(task, args));
        }
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        return builder.create();
    }

    /**
     * Runs the dialog's task off the main thread; the screens learn of its result through the
     * update broadcast that it sends.
     */
    private void runTask(final AlertTaskType task, final Bundle args) {
        if (task == null) {
            return;
        }
        final LocalBroadcastManager broadcaster = broadcastManager;
        new Thread(() -> {
            DeezerManager manager = DeezerManager.getInstance();
            String action = null;
            try {
                switch (task) {
                    case DELETE_ALBUM:
                        if (manager.removeFavorite(args.getLong(EXTRA + "album_id"), DeezerItemType.ALBUM)) {
                            action = "com.solrovia.playfi.deezer.update_favorite_albums";
                        }
                        break;
                    case DELETE_ARTIST:
                    case DELETE_ARTIST_CONTENT:
                        boolean isArtist = args.getBoolean(EXTRA + "is_artist", true);
                        if (manager.removeFavorite(args.getLong(EXTRA + "artist_id"),
                                isArtist ? DeezerItemType.ARTIST : DeezerItemType.RADIO)) {
                            action = isArtist ? "com.solrovia.playfi.deezer.update_favorite_artists"
                                    : "com.solrovia.playfi.deezer.update_favorite_radios";
                        }
                        break;
                    case DELETE_PLAYLIST:
                        Playlist playlist = (Playlist) args.getSerializable(EXTRA + "playlist_object");
                        if (playlist != null && manager.deletePlaylist(playlist)) {
                            action = "com.solrovia.playfi.deezer.delete_playlist_success";
                        }
                        break;
                    case LOGOUT:
                        manager.reset();
                        action = "com.solrovia.playfi.deezer.log_out";
                        break;
                    default:
                        break;
                }
            } catch (DeezerException e) {
                action = "com.solrovia.playfi.deezer.on_load_failure";
            }
            if (action != null) {
                Intent intent = new Intent(action);
                intent.putExtras(args);
                broadcaster.sendBroadcast(intent);
            }
        }, "DeezerDialogTask").start();
    }
}
