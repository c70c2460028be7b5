/*
 * Shows a dialog with a single-line name field and, on OK, runs PlaylistNameTask with the trimmed
 * name, the task type and the ids from the arguments. The task renames or creates the playlist
 * through IHeartRadioManager2 in the background. It then shows a toast with the error text or the
 * created message, or it broadcasts the rename. A missing arguments bundle is treated as empty.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * Asks for a playlist's name (launch_playlist_task, from PlaylistActions). Task type 0 renames the
 * playlist given by id; type 1 creates a new playlist under the name, with the tracks given.
 * A rename that succeeds is broadcast as rename_playlist_success with the new name.
 */
public class PlaylistTaskDialogFragment extends DialogFragment {

    static final int TASK_RENAME = 0;
    static final int TASK_CREATE = 1;

    /** Takes the dialog's arguments (playlist id and name, task type, track ids). */
    public void n(Bundle arguments) {
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A missing task type counts as a rename.
        final int taskType = args.getInt("com.solrovia.playfi.iheartradio.extra.playlist_task_type", TASK_RENAME);
        final EditText nameField = new EditText(requireContext());
        nameField.setSingleLine(true);
        // The field starts with the name from the arguments; when that extra is absent the field
        // starts empty.
        nameField.setText(args.getString("com.solrovia.playfi.iheartradio.extra.playlist_name"));
        return new AlertDialog.Builder(requireContext(), R.style.IHeartRadio_AlertDialogStyle)
                .setTitle(taskType == TASK_CREATE ? R.string.Rhapsody_CreateNewPlaylist : R.string.Rename)
                .setView(nameField)
                .setPositiveButton(R.string.OK, (dialog, which) -> new PlaylistNameTask(requireContext().getApplicationContext(),
                        taskType, args.getString("com.solrovia.playfi.iheartradio.extra.playlist_id"),
                        nameField.getText().toString().trim(),
                        args.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids")).execute())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /** Renames or creates the playlist off the main thread and tells the screens. */
    static class PlaylistNameTask extends BackgroundTask2<Void, Void, String> {

        private final Context context;
        private final int taskType;
        private final String playlistId;
        private final String name;
        private final int[] trackIds;

        PlaylistNameTask(Context context, int taskType, String playlistId, String name, int[] trackIds) {
            this.context = context;
            this.taskType = taskType;
            this.playlistId = playlistId;
            this.name = name;
            this.trackIds = trackIds;
        }

        @Override
        protected int getPriority() {
            return 4;
        }

        /** @return null when done, else the error's text */
        @Override
        protected String doInBackground(Void... voids) {
            // The name was trimmed, so a blank entry such as three spaces also stops here, before
            // any request, and the returned text becomes the toast.
            if (name.isEmpty()) {
                return context.getString(R.string.Rhapsody_CreateNewPlaylist);
            }
            IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
            try {
                if (taskType == TASK_CREATE) {
                    // A create with no track ids sends an empty array instead of null.
                    manager.createPlaylist(name, trackIds != null ? trackIds : new int[0]);
                    return null;
                }
                // A rename first reads the playlist's current track ids and passes them along with
                // the new name; a missing playlist or a missing id list gives an empty array.
                CuratedPlaylists playlist = manager.getCuratedPlaylist(0, playlistId);
                int[] ids = playlist != null && playlist.getTrackIds() != null ? playlist.getTrackIds() : new int[0];
                // When editPlaylist returns false the result is an error text, so onPostExecute
                // shows a toast and sends no broadcast.
                return manager.editPlaylist(name, ids, null, playlistId) ? null : context.getString(R.string.Login_Failure);
            } catch (IHeartRadioException e) {
                // The first error's description is preferred; when there is none, the error code
                // is shown as text.
                return e.getErrors() != null && e.getErrors().length > 0 ? e.getErrors()[0].getDescription() : String.valueOf(e.getIHeartRadioErrorEnum());
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else if (taskType == TASK_CREATE) {
                Toast.makeText(context, R.string.IHeartRadio_Playlist_Created, Toast.LENGTH_SHORT).show();
            } else {
                // Only a successful rename is broadcast, carrying the id and the trimmed new name
                // for the receivers of that action.
                Intent intent = new Intent("com.solrovia.playfi.iheartradio.rename_playlist_success");
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_name", name);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
