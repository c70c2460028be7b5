/*
 * Runs a background job that asks the shared DlnaServerManager to append a list of tracks to the
 * zone's play queue. On the UI thread it then shows a short toast whose plural wording follows the
 * number of tracks. The background step returns null, and onPostExecute shows the toast without
 * checking that result.
 */
package com.solrovia.playfi.queuetasks;

import android.content.Context;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> Adds a track(s) to the end of the play queue of the {@link Zone}.
 */
public class AddTracksToEndTask extends BaseAsyncTask<Void, Void, PlayerError> {

    private final Context context;
    private final Zone callback;
    private final List<Song> tracks;

    public AddTracksToEndTask(Context context, List<ItemId> tracks, Zone callback) {
        this.context = context;

        // The tracks are copied into a new list, so adding to or removing from the caller's list
        // later changes neither what is queued nor the count used in the toast.
        this.tracks = new ArrayList<>();
        this.tracks.addAll(tracks);
        this.callback = callback;
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {

        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        dlnaServerManager.addTracks(tracks, callback);
        return null;
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        // getQuantityString picks the plural form from tracks.size(). In English, for example, 1
        // selects the "one" wording and 3 selects the "other" wording.
        String message = context.getResources().getQuantityString(R.plurals.Track_added_to_end_of_queue, tracks.size());

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
