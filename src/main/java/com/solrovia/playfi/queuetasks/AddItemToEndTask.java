/*
 * Single-item version of the end-of-queue task. The background step passes one ItemId to
 * DlnaServerManager.addTrack for the given zone and returns null. The UI step then shows the
 * "added to end of queue" toast without checking any result.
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

/**
 * <p> Adds a track to the end of the play queue of the {@link Zone}.
 */
public class AddItemToEndTask extends BaseAsyncTask<Void, Void, PlayerError> {

    private final Context context;
    private final Zone callback;
    private final ItemId itemId;

    public AddItemToEndTask(Context context, ItemId item, Zone callback) {
        this.context = context;
        itemId = item;
        this.callback = callback;
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {

        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        dlnaServerManager.addTrack(itemId, callback);
        return null;
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        // The count is fixed at 1, so the singular plural form is always chosen, since exactly one
        // item is added.
        String message = context.getResources().getQuantityString(R.plurals.Track_added_to_end_of_queue, 1);

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
