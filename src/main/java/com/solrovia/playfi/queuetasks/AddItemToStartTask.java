/*
 * Queues one item at the start of the zone's play queue through DlnaServerManager.enqueueTrack and
 * returns the manager's PlayerError. On the UI thread, any result other than NO_ERROR shows a
 * Playback Failed toast, while NO_ERROR shows the singular "added to start of queue" message.
 */
package com.solrovia.playfi.queuetasks;

import android.content.Context;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.BaseAsyncTask;

public class AddItemToStartTask extends BaseAsyncTask<Void, Void, PlayerError> {

    /**
     * Passed to enqueueTrack as its third argument and not read anywhere else in this class.
     */
    private final boolean startPlayback;

    private final Context context;
    private final Zone callback;
    private final ItemId itemId;

    public AddItemToStartTask(Context context, ItemId item, Zone callback, boolean startPlayback) {
        this.context = context;
        itemId = item;
        this.callback = callback;
        this.startPlayback = startPlayback;
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {

        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        return dlnaServerManager.enqueueTrack(itemId, callback, startPlayback);
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        String message;
        // A null result also counts as failure here, since only NO_ERROR leads to the success
        // wording.
        if(playerError != PlayerError.NO_ERROR) {
            message = context.getResources().getString(R.string.Playback_Failed);
        } else {
            message = context.getResources().getQuantityString(R.plurals.Track_added_to_start_of_queue, 1);
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
