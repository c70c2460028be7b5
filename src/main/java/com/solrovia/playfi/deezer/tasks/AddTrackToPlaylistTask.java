/*
 * Adds one track to a Deezer playlist and reports the outcome as an Intent passed to the
 * listener's a method. doInBackground can first resolve the numeric playlist id from the string
 * id. It then calls addTrackToPlaylist and turns a false return or a DeezerException into an error
 * code. onPostExecute either invalidates the cached playlist screens and sends a success Intent,
 * or sends a failure Intent. The exception's Error object is kept in a field because only the enum
 * travels through the result.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Intent;

import com.solrovia.playfi.deezer.ui.DeezerNavigator;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.widget.BackgroundTask;

public class AddTrackToPlaylistTask extends BackgroundTask<Void, Void, DeezerErrorCode> {

    private final String playlistId;
    /**
     * Not final because doInBackground may overwrite it with the looked-up id, and onPostExecute
     * reads the updated value to choose the PlaylistContentsFragment entry to invalidate.
     */
    private long playlistIdValue;
    private String trackName;
    private long trackId;
    private final boolean lookupPlaylist;

    private DeezerManager deezerManager = DeezerManager.getInstance();
    private androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
    /**
     * Set only when a DeezerException is caught; onPostExecute reads its code to fill the
     * already_added extra.
     */
    private com.solrovia.playfi.sdk.deezer.models.Error lastError;

    public AddTrackToPlaylistTask(String playlistId, long playlistIdValue, String trackName, long trackId, boolean lookupPlaylist, androidx.localbroadcastmanager.content.LocalBroadcastManager listener){
        this.playlistId = playlistId;
        this.playlistIdValue = playlistIdValue;
        this.trackName = trackName;
        this.trackId = trackId;
        this.lookupPlaylist = lookupPlaylist;
        this.listener = listener;
    }

    @Override
    protected DeezerErrorCode doInBackground(Void... voids) {
        // This local shadows the lastError field, so the catch block writes the field through
        // this.lastError. It stays at success unless the add returns false or throws.
        DeezerErrorCode lastError = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
        try {
            if(lookupPlaylist) {
                //Retrieve the playlist id.
                Playlist playlist = deezerManager.findPlaylist(playlistId);
                // A null playlist or a non-positive id leaves the caller-supplied playlistIdValue
                // in place, so a failed lookup still attempts the add with that value.
                if(playlist != null && playlist.getPlaylistId() > 0){
                    playlistIdValue = playlist.getPlaylistId();
                }
            }

            // A false return without an exception maps to PLAYFI_DEEZER_REQ_ERROR_FAILED and
            // leaves the lastError field null.
            if(deezerManager.addTrackToPlaylist(trackId, playlistIdValue)){
                //Success.
            }else{
                lastError = DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_FAILED;
            }
        } catch (DeezerException e) {
            lastError = e.getErrorEnum();
            this.lastError = e.getError();
        }

        return lastError;
    }

    @Override
    protected void onPostExecute(DeezerErrorCode result) {
        if(result == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS){
            DeezerNavigator deezerNavigator = DeezerSingleton.getInstance().getNavigator();
            deezerNavigator.invalidateFragment("FavoritePlaylistsFragment");
            // The entry is keyed by the numeric id as text, e.g. 12345 gives "12345".
            deezerNavigator.invalidateFragmentEntry("PlaylistContentsFragment", String.valueOf(playlistIdValue));

            if(listener != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.add_to_playlist_success");
                intent.putExtra("com.solrovia.playfi.deezer.extra.track_name", trackName);
                // The playlist_name extra carries the playlistId string given to the constructor.
                intent.putExtra("com.solrovia.playfi.deezer.extra.playlist_name", playlistId);
                listener.sendBroadcast(intent);
            }
        }else{
            if (listener != null) {
                // already_added is true only when a DeezerException supplied an Error whose code
                // is 500. For example, a plain false return from addTrackToPlaylist leaves
                // lastError null and gives false.
                boolean alreadyAdded = lastError != null && lastError.getCode() == 500L;
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.add_to_playlist_failure");
                intent.putExtra("com.solrovia.playfi.deezer.extra.track_name", trackName);
                intent.putExtra("com.solrovia.playfi.deezer.extra.playlist_name", playlistId);
                intent.putExtra("com.solrovia.playfi.deezer.extra.already_added", alreadyAdded);
                listener.sendBroadcast(intent);
            }
        }
    }
}
