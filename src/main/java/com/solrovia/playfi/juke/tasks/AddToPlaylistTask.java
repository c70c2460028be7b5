/*
 * Applies a playlist change in the background and reports the outcome by local broadcast. When
 * isNewEmptyPlaylist is set, doInBackground first calls getPlaylistForUser with the name and
 * PUBLIC visibility and adopts the returned id and name. Then, given a content type and non-empty
 * source and playlist ids, it makes one JukeManager call picked by content type. The playlist and
 * errors fields carry the result to onPostExecute, which on SUCCESS records two fragment names
 * with the shared PlaylistSelection and broadcasts the playlist, and otherwise broadcasts the
 * errors and error code.
 */
package com.solrovia.playfi.juke.tasks;

import android.content.Intent;

import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.PlaylistSelection;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.JukeVisibility;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.widget.BackgroundTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Creates a new playlist, or adds the selected content to a playlist.
 */

public class AddToPlaylistTask extends BackgroundTask<Void, Void, JukeErrorCode> {

    /**
     * Stays null unless a caught JukeException carries an error array; a failure without one
     * broadcasts a null error extra.
     */
    private com.solrovia.playfi.sdk.juke.Error[] errors;
    private final LocalBroadcastManager callback;
    private final JukeManager jukeService;
    private Playlist playlist;
    private String playlistName;
    private String playlistId;
    private final String sourceId;
    private final boolean isNewEmptyPlaylist;
    private final int contentType;

    public AddToPlaylistTask(final String playlistName, final String playlistId, final String sourceId,
                             final boolean isNewEmptyPlaylist, final int contentType, LocalBroadcastManager callback) {
        jukeService = JukeManager.getInstance();
        this.playlistName = playlistName;
        this.playlistId = playlistId;
        this.sourceId = sourceId;
        this.isNewEmptyPlaylist = isNewEmptyPlaylist;
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    protected JukeErrorCode doInBackground(Void... params) {
        // Starting at SUCCESS means a run where no branch applies, such as isNewEmptyPlaylist
        // false with contentType -1, still reports success with playlist null.
        JukeErrorCode errorCode = JukeErrorCode.SUCCESS;
        try {
            if (isNewEmptyPlaylist) {
                playlist = jukeService.getPlaylistForUser(playlistName, JukeVisibility.PUBLIC);
                playlistId = playlist.getID();
                playlistName = playlist.getName();
            }

            // isNotEmpty rejects both null and empty strings; a contentType of -1 skips this step.
            if (contentType != -1 && org.apache.commons.lang3.StringUtils.isNotEmpty(sourceId) && org.apache.commons.lang3.StringUtils.isNotEmpty(playlistId)) {
                // contentType is matched against ContextMenuType ordinals, so reordering that enum
                // changes which call runs; an ordinal other than these three leaves playlist
                // unchanged.
                if (contentType == ContextMenuFragment.ContextMenuType.TRACK.ordinal()) {
                    playlist = jukeService.createPlaylist(playlistId, sourceId);

                } else if (contentType == ContextMenuFragment.ContextMenuType.ALBUM.ordinal()) {
                    playlist = jukeService.getPlaylist(playlistId, sourceId);

                } else if (contentType == ContextMenuFragment.ContextMenuType.PLAYLIST.ordinal()) {
                    playlist = jukeService.updatePlaylist(playlistId, sourceId);
                }
            }
        } catch (JukeException e) {
            errorCode = e.getErrorEnum();
            if (e.getErrors() != null) {
                errors = e.getErrors();
            }
        }
        return errorCode;
    }

    @Override
    protected void onPostExecute(JukeErrorCode errorCode) {
        if (errorCode == JukeErrorCode.SUCCESS) {
            final Intent intent;
            final PlaylistSelection playerHelper = JukeSingleton.getInstance().getPlayerHelper();
            playerHelper.addItem("PlaylistTracksFragment");
            playerHelper.addItem("CreatedByMeAndBookmarkedFragment");
            // The player helper is updated even when callback is null; only the broadcast is
            // skipped.
            if (callback != null) {
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.juke.add_to_playlist_success");
                intent.putExtra("com.solrovia.playfi.juke.extra.playlist_object", playlist);
                intent.putExtra("com.solrovia.playfi.juke.extra.is_new_empty_playlist_created", isNewEmptyPlaylist);
                callback.sendBroadcast(intent);
            }
        } else {
            if (callback != null) {
                Intent intent = new Intent("com.solrovia.playfi.juke.load_failure_intent_action");
                intent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", errorCode);
                callback.sendBroadcast(intent);
            }

        }
    }
}
