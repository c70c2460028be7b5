/*
 * Handles the playlist actions of the iHeartRadio UI in two ways. Launching a playlist task,
 * opening the editor and adding tracks only send local broadcast intents for receivers to act on.
 * Deleting a track runs a background task against the shared IHeartRadioManager2 instance. That
 * task is stored in pendingTasks under a key built from the playlist ID before it starts, and it
 * removes itself when it finishes. On success it pops the playlist fragments and broadcasts a
 * success intent; otherwise it shows a toast. The context is held weakly, so each UI step checks
 * it for null first.
 */
package com.solrovia.playfi.iheartradio.actions;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.FragmentTransaction;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.Error;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.BackgroundTask2;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions specific to iHeartRadio Playlists, including manipulation and display of user playlists.
 */
public class PlaylistActions {

    /**
     * Maps taskKey(playlistId) to the running delete task. A second delete on the same playlist
     * overwrites the first entry, and whichever task finishes first removes the key for both.
     */
    private final Map<String, PlaylistTask> pendingTasks = new LinkedHashMap<String, PlaylistTask>();
    /**
     * Held weakly so a running task does not keep the context alive; callbacks must null-check
     * get() before using it.
     */
    private final WeakReference<Context> contextRef;
    private final IHeartRadioManager2 playlistManager = IHeartRadioManager2.getInstance();

    public PlaylistActions(final Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Launches an iHeartRadio playlist task.
     *
     * @param playlistId The {@link String} playlist ID
     * @param playlistName The {@link String} playlist name
     * @param manager The local broadcast manager used to send intents
     */
    public void launchPlaylistTask(final String playlistId, final String playlistName, final LocalBroadcastManager manager) {
        // launchPlaylistTaskAdd sends this same action and the same extras; only the task type
        // extra (0 here) tells receivers which flow was requested.
        Intent i = new Intent("com.solrovia.playfi.iheartradio.launch_playlist_task");
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_name", playlistName);
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_task_type", 0);
        manager.sendBroadcast(i);
    }

    public void openPlaylistEditor(final CuratedPlaylists curatedPlaylists, final LocalBroadcastManager manager) {
        Intent i = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_edit_fragment");
        // The playlist object goes into the intent as an extra, so CuratedPlaylists must fit one
        // of Intent's putExtra overloads for this to compile.
        i.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", curatedPlaylists);
        manager.sendBroadcast(i);
    }

    /**
     * Launches the iheartradio playlist task add.
     *
     * @param playlistId The playlist ID string
     * @param playlistName The playlist name string
     * @param manager The local broadcast manager used to send intents
     */
    public void launchPlaylistTaskAdd(final String playlistId, final String playlistName, final LocalBroadcastManager manager) {
        Intent i = new Intent("com.solrovia.playfi.iheartradio.launch_playlist_task");
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_name", playlistName);
        // Task type 1 is what sets this apart from launchPlaylistTask, which sends 0 on the same
        // action.
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_task_type", 1);
        manager.sendBroadcast(i);
    }

    /**
     * Deletes a track from the playlist.
     *
     * @param playlistId the playlist ID to delete from
     * @param trackId the track ID to delete
     */
    public void deleteTrackFromPlaylist(final String playlistId, final String trackId) {
        DeleteTrackTask deleteTrackTask = new DeleteTrackTask(playlistId, trackId);
        // The task is registered before execute() so the key already exists when onPostExecute
        // removes it.
        pendingTasks.put(taskKey(playlistId), deleteTrackTask);
        deleteTrackTask.execute();
    }

    /**
     * Adds tracks to a playlist.
     *
     * @param trackIds The ids of tracks to add
     * @param manager The local broadcast manager used to send intents
     */
    public void addTracksToPlaylist(final int[] trackIds, final LocalBroadcastManager manager) {
        Intent i = new Intent("com.solrovia.playfi.iheartradio.add_tracks_to_playlist");
        // Only the track IDs are sent; no playlist ID is included, so the receiver must know the
        // target playlist.
        i.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
        manager.sendBroadcast(i);
    }

    /**
     * Shared base for playlist tasks. It fixes the priority at 4 and the result type at an
     * IHeartRadioErrorCode.
     */
    private abstract class PlaylistTask extends BackgroundTask2<Void, Void, IHeartRadioErrorCode> {

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class DeleteTrackTask extends PlaylistTask {

        private final String playlistId;
        private final String trackId;
        /**
         * Stays false when trackId is empty, because the remove call is then skipped. That pairs
         * SUCCESS with false and sends onPostExecute to the toast branch.
         */
        private boolean removed;
        private Error[] errors;

        DeleteTrackTask(final String playlistId, final String trackId) {
            this.playlistId = playlistId;
            this.trackId = trackId;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            try {
                if (!StringUtils.isEmpty(trackId)) {
                    // A single track is removed by wrapping its ID in a one-element array.
                    removed = playlistManager.removeTrackFromPlaylist(playlistId, new String[]{trackId});
                }

            } catch (IHeartRadioException ex) {
                // The server error details are kept so onPostExecute can show the first
                // description instead of the bare code.
                errors = ex.getErrors();
                errorCode = ex.getIHeartRadioErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode iHeartRadioErrorCode) {
            // The key is removed first, whatever the outcome, so the map does not keep finished
            // tasks.
            pendingTasks.remove(taskKey(playlistId));
            final Context context = contextRef.get();

            if (iHeartRadioErrorCode == IHeartRadioErrorCode.SUCCESS && removed) {
                FragmentTransaction transaction = FragmentStackManager.getInstance().beginTransaction();
                // Both the details fragment and the playlists list are popped in one transaction
                // after a successful removal.
                transaction.popBackStack("MyPlaylistDetailsFragment", null);
                transaction.popBackStack("MyPlaylistsFragment", null);

                if (context != null) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent("com.solrovia.playfi.iheartradio.delete_playlist_track_success");
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.track_id", trackId);
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
                    broadcastManager.sendBroadcast(intent);
                }

            } else if (context != null) {
                // The message starts as the error code's string form. It is replaced by the first
                // error's description when the exception carried errors.
                String msg = iHeartRadioErrorCode + "";
                if (errors != null) {
                    msg = errors[0].getDescription();
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Example: playlist "abc" gives the key "iHeartRadioDeleteTrackUpdate-abc".
     */
    private String taskKey(final String playlistId) {
        return "iHeartRadioDeleteTrackUpdate-" + playlistId;
    }
}
