/*
 * Asks for the rename and delete playlist dialogs by sending one intent action, with a task type
 * extra that tells them apart. Each call gets a LocalBroadcastManager for the given context and passes along the
 * playlist id and name. Nothing is renamed or deleted here.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;

/**
 * Launches Renaming and DeletePlaylist Dialogs used throughout RhapsodyFragments
 */
public class RhapsodyPlaylistTaskLauncher {

    /**
     * Launch Delete Playlist Dialog
     *
     * @param ctx          context to create the local broadcaster instance
     * @param playlistId   playlistId to be deleted
     * @param playlistName playlist name
     */
    public void deletePlaylist(Context ctx, String playlistId, String playlistName) {
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(ctx);
        Intent i = new Intent();
        i.setAction(getPlaylistTaskAction());
        // Task type 1 marks a delete; renamePlaylist sends 0.
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 1);
        // Delete sends the title as a string resource id (an int), while rename sends the resolved
        // string, so the receiver has to accept either form.
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_title", R.string.Rhapsody_DeleteAlertTitle);
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        localBroadcaster.sendBroadcast(i);
    }

    /**
     * Launch Rename Playlist Dialog
     *
     * @param ctx          context to create the local broadcaster instance
     * @param playlistId   playlistId to be renamed
     * @param playlistName old playlist name of playlist
     */
    public void renamePlaylist(Context ctx, String playlistId, String playlistName) {
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(ctx);
        // display rename dialog
        Intent i = new Intent();
        i.setAction(getPlaylistTaskAction());
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 0);
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_title", ctx.getResources().getString(R.string.Rhapsody_PlaylistNameTitle));
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        i.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        localBroadcaster.sendBroadcast(i);
    }

    /**
     * Intent action for playlist task dialog fragment
     */
    private String getPlaylistTaskAction() {
        // Both methods use this one action, so the receiver tells the tasks apart only by the task
        // type extra.
        return "com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment";
    }
}
