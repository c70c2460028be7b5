/*
 * Background job that copies the given tracks into a private list and passes them, with the zone,
 * to DlnaServerManager.enqueueAll. Afterwards it may show a plural-aware "added to start of queue"
 * toast on the UI thread. Unlike the end-of-queue variant, the toast depends on the task result.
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

public class AddTracksToStartTask extends BaseAsyncTask<Void, Void, PlayerError> {

    private final Context context;
    private final Zone callback;
    private final List<Song> tracks;

    public AddTracksToStartTask(Context context, List<ItemId> tracks, Zone callback) {
        this.context = context;
        // The tracks are copied so that later edits to the caller's list do not change what is
        // enqueued or the count shown in the toast.
        this.tracks = new ArrayList<>();
        this.tracks.addAll(tracks);
        this.callback = callback;
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {

        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        dlnaServerManager.enqueueAll(tracks, callback);
        return null;
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        // Only a NO_ERROR result produces the toast; any other result ends the task silently.
        if(playerError == PlayerError.NO_ERROR) {
            // The plural form follows the number of tracks copied in the constructor, e.g. 1 track
            // gives the singular wording.
            String message = context.getResources().getQuantityString(R.plurals.Track_added_to_start_of_queue, tracks.size());

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
