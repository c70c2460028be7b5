/*
 * Builds a Qobuz-styled alert dialog that either renames or deletes one of the user's playlists,
 * chosen by the task type in its arguments. The arguments are read in d, and onCreateDialog builds
 * the dialog. The confirm button dismisses the dialog and then starts RenamePlaylistTask or
 * DeletePlaylistTask. On success each task marks PlaylistsFragment for refresh on the navigator
 * and then sends a success intent, which PlaylistActionReceiver uses to patch or reload the list.
 * Typed rename text is kept across state saves through f and g.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QobuzNavigator;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.StringEscapeUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class PlaylistDialogFragment extends DialogFragment {

    private QobuzSession qobuzService;
    String playlistName;
    Playlist playlist;
    /**
     * 0 builds the rename dialog and 1 builds the delete dialog; any other value leaves the
     * builder with no title, message or buttons.
     */
    private int taskType;
    private String dialogTitle;
    String playlistId;
    private String renamedMessage;
    /**
     * Held weakly so a task that outlives the dialog does not keep the context alive; the rename
     * result toasts only if the context is still there.
     */
    private WeakReference<Context> contextRef;
    private QobuzNavigator navigator;

    /**
     * Assigned at the end of onCreateDialog; the text watcher and f both read it and check it for
     * null first.
     */
    AlertDialog alertDialog;

    private LocalBroadcastManager getBroadcastManager() {
        // Returns null whenever getActivity() does, so the tasks check it before sending.
        return getActivity() != null ? LocalBroadcastManager.getInstance(getActivity()) : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Qobuz_AlertDialogStyle);
        switch (taskType) {
            case 0: { // rename
                builder.setTitle(dialogTitle);
                // The edit field is built in code and given the id R.id.edittext so that f can
                // find it again through alertDialog.
                final EditText editText = new EditText(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(layoutParams);
                editText.setFilters(AppSession.getInstance().getDeviceNameFilters());
                editText.setId(R.id.edittext);
                editText.setText(playlistName);
                editText.setSingleLine(true);
                editText.setTextColor(ContextCompat.getColor(getContext(), R.color.qobuz_white));
                editText.setSelectAllOnFocus(true);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (alertDialog != null) {
                            // Save is switched off whenever the trimmed text is empty and back on
                            // once it has any non-space character; the null check covers edits
                            // made before alertDialog is assigned.
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
                        }
                    }
                });
                editText.requestFocus();
                try {
                    // Uses reflection on a hidden TextView field; if the field is missing or
                    // cannot be accessed, the exception is only logged and the dialog is still
                    // built.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(editText, 0); // reset the cursor drawable
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.setView(editText);
                builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read before dismiss, and the Playlist from the arguments
                        // supplies the ID and the other fields that are sent again.
                        String renamedPlaylistName = editText.getText().toString();
                        dismiss();
                        new RenamePlaylistTask(renamedPlaylistName, playlist).execute();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
            }
            break;
            case 1: // delete
                builder.setTitle(dialogTitle);
                builder.setMessage(getResources().getString(R.string.Playlist_Delete_Message));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        // Deletes by the separate playlist_id argument, not by the Playlist
                        // object.
                        new DeletePlaylistTask(playlistId).execute();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;
        }
        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        qobuzService = QobuzSession.getInstance();
        navigator = QobuzFactory.getInstance().getNavigator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        if (extras != null) {
            playlist = (Playlist) extras.getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
            taskType = extras.getInt("com.solrovia.playfi.qobuz.extra.playlist_task_type");
            dialogTitle = extras.getString("com.solrovia.playfi.qobuz.extra.playlist_task_title");
            playlistId = extras.getString("com.solrovia.playfi.qobuz.extra.playlist_id");
            // Without a Playlist argument the name starts empty.
            playlistName = playlist != null ? playlist.getName() : "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (alertDialog != null && alertDialog.isShowing()) {
            EditText editText = alertDialog.findViewById(R.id.edittext);
            if (editText != null) {
                String enteredText = editText.getText().toString();
                // Blank text is not saved, so after a restore g falls back to an empty name.
                if (enteredText.trim().length() > 0) outState.putString("playlist_name", enteredText);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Sets playlistName to the saved text, or to the empty string when nothing was saved.
        playlistName = savedInstanceState != null ? savedInstanceState.getString("playlist_name") : null;
        if (playlistName == null) playlistName = "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contextRef = new WeakReference<>(getActivity());
        // The message is resolved now because the rename task shows its toast after the dialog has
        // been dismissed, when the fragment may no longer be attached.
        renamedMessage = getString(R.string.Playlist_Renamed);
    }

    /**
     * Sends the new name together with the playlist's existing description, public flag and
     * collaborative flag, so those fields are sent again unchanged.
     */
    class RenamePlaylistTask extends PlaylistTaskBase {
        private final String newName;
        private final Playlist playlist;
        private Playlist renamedPlaylist;

        public RenamePlaylistTask(String newName, Playlist playlist) {
            this.playlist = playlist;
            this.newName = newName;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... voids) {
            QobuzErrorCode resultCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                renamedPlaylist = qobuzService.updatePlaylist(String.valueOf(playlist.getID()),
                        StringEscapeUtils.escapeHtml4(newName), playlist.getDescription(), playlist.isPublic(),
                        playlist.isCollaborative(), null);
            } catch (QobuzException e) {
                // Errors become the result code without being logged; onPostExecute then does
                // nothing, so a failed rename shows no message.
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode qobuzErrorCode) {
            Context context = contextRef.get();
            if (qobuzErrorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                if (renamedPlaylist != null) {
                    // Marked before the broadcast so that PlaylistActionReceiver's needsRefresh
                    // check for PlaylistsFragment passes when the intent arrives.
                    navigator.markForRefresh("PlaylistsFragment");

                    if (getBroadcastManager() != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.qobuz.rename_playlist_success");
                        // Carries the Playlist returned by the service, whose ID and name the
                        // receiver uses to patch its cache.
                        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", renamedPlaylist);
                        getBroadcastManager().sendBroadcast(intent);
                    }

                    if (context != null) {
                        Toast.makeText(context, renamedMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    class DeletePlaylistTask extends PlaylistTaskBase {
        private final String playlistId;
        private boolean deleted;

        public DeletePlaylistTask(String playlistId) {
            this.playlistId = playlistId;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... voids) {
            QobuzErrorCode resultCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                // deleted holds the service's own result; a false return with no exception sends
                // nothing, just like an error.
                deleted = qobuzService.deletePlaylist(playlistId);
            } catch (QobuzException e) {
                e.printStackTrace();
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode qobuzErrorCode) {
            if (qobuzErrorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                if (deleted) {
                    navigator.markForRefresh("PlaylistsFragment");

                    if (getBroadcastManager() != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.qobuz.delete_playlist_success");
                        // Only the ID is sent, and the receiver reloads the whole list rather than
                        // removing this one entry.
                        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", playlistId);
                        getBroadcastManager().sendBroadcast(intent);
                    }

                }
            }
        }
    }

    /**
     * Shared base that gives both playlist tasks the same priority value of 4 from
     * BackgroundTask2.
     */
    private abstract class PlaylistTaskBase extends BackgroundTask2<Void, Void, QobuzErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

}
