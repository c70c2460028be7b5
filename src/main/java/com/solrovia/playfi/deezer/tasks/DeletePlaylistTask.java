/*
 * Deletes a Deezer playlist in doInBackground. On success it invalidates the favorite playlists
 * screen, shows a short toast and passes a delete_playlist_success Intent to the listener obtained
 * from the Context. Failure sends nothing, because onPostExecute acts only on success.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;

public class DeletePlaylistTask extends BackgroundTask2<Void, Void, DeezerErrorCode> {

    private final Playlist playlist;
    private final String messageFormat;
    /**
     * Written in doInBackground and read in onPostExecute. Success needs both a success code and a
     * true return, since deletePlaylist can return false without throwing.
     */
    private boolean deleted;

    /**
     * Held weakly so the task does not keep the Context reachable; if the Context is gone by
     * onPostExecute, no toast is shown and no Intent is sent.
     */
    private final WeakReference<Context> contextRef;

    public DeletePlaylistTask(Playlist playlist, String messageFormat, Context context){
        this.playlist = playlist;
        contextRef = new WeakReference<Context>(context);
        this.messageFormat = messageFormat;
    }

    @Override
    protected DeezerErrorCode doInBackground(Void... voids) {
        DeezerErrorCode lastError = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
        try {
            deleted= DeezerManager.getInstance().deletePlaylist(playlist);
        } catch (DeezerException e) {
            e.printStackTrace();
            lastError = e.getErrorEnum();
        }

        return lastError;
    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @Override
    protected void onPostExecute(DeezerErrorCode result) {
        Context context = contextRef.get();

        if(result == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS && deleted && context != null){
            androidx.localbroadcastmanager.content.LocalBroadcastManager listener = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            DeezerSingleton.getInstance().getNavigator().invalidateFragment("FavoritePlaylistsFragment");
            // The playlist title is the single format argument, so a format of "%s removed" with
            // title "Road" gives "Road removed".
            Toast.makeText(context, String.format(messageFormat, playlist.getPlaylistTitle()), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.delete_playlist_success");
            listener.sendBroadcast(intent);
        }
    }
}
