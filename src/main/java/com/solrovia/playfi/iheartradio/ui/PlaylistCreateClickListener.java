/*
 * Handles the confirm click of the playlist creation dialog: it reads the typed name from the
 * DialogType's createPlaylistDialog and starts an AddToPlaylistTask that creates a new playlist
 * holding that DialogType's trackIds.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.tasks.AddToPlaylistTask;
import org.apache.commons.lang3.StringUtils;

/**
 * A click listener for the playlist creation dialog.
 */
class PlaylistCreateClickListener implements DialogInterface.OnClickListener {

    // <editor-fold desc="Members">

    final DialogType activity;

    // </editor-fold>

    // <editor-fold desc="Listener">

    PlaylistCreateClickListener(DialogType act) {
        activity = act;
    }

    /**
     * To respond to user's click event.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view is looked up through activity.createPlaylistDialog, not the dialog argument;
        // when no view with that id exists, the click does nothing.
        EditText editText = (EditText) activity.createPlaylistDialog.findViewById(R.id.edittext);

        if (editText != null) {
            String playlistName = editText.getText().toString();

            if (StringUtils.isBlank(playlistName))
                return;

            // createNew is true here, so the task never reads the empty playlist id.
            AddToPlaylistTask addPlaylistTask = new AddToPlaylistTask(activity.getHostContext(), playlistName, "", activity.trackIds, true, activity.broadcastManager);
            addPlaylistTask.execute();
        }

    }

    // </editor-fold>
}
