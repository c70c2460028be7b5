/*
 * Checks that the selected media server still answers by browsing its root container, and only
 * then calls hasSession for the zone. The background step maps the outcome to NO_ERROR or
 * INVALID_URL. The UI step turns that into a "resume shortly" or "Playback Failed" toast.
 */
package com.solrovia.playfi.queuetasks;

import android.content.Context;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaResponseError;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.BaseAsyncTask;

public class RestartPlayQueueTask extends BaseAsyncTask<Void, Void, PlayerError> {

    private final Context context;
    private final Zone callback;

    public RestartPlayQueueTask(Context context, Zone callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {

        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        // Stays false unless the browse returns a non-null set whose response error is SUCCESS. A
        // thrown DlnaException also leaves it false.
        boolean isValidMediaServer = false;
        try {

            // Browse the root container to check that the media server still answers.
            BrowseContentSuperSet browseSet = dlnaServerManager.browseContent("0", 0, 1);
            if (browseSet != null && browseSet.getResponseError() == DlnaResponseError.SUCCESS) {
                isValidMediaServer = true;
            }
            else {
                // browseSet may be null here; string concatenation then prints it as null.
                AppLog.error("dlna.RestartPlayQueueIndexTask", "getMediaServerContent has an error [" + browseSet + "]");
            }

        }
        catch (DlnaException error) {
            AppLog.error("dlna.RestartPlayQueueIndexTask", "DlnaException caught", error);
        }

        if(isValidMediaServer) {
            // Reached only after a successful browse. Any value hasSession returns is not used,
            // and NO_ERROR is returned regardless.
            dlnaServerManager.hasSession(callback);
            return PlayerError.NO_ERROR;
        } else {
            // INVALID_URL covers every failed check alike: an error response, a null set or a
            // caught exception.
            return PlayerError.INVALID_URL;
        }
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        if(playerError == PlayerError.NO_ERROR) {
            Toast toast = Toast.makeText(context, R.string.Playback_will_resume_shortly, Toast.LENGTH_SHORT);
            toast.show();
        }
        else {
            Toast toast = Toast.makeText(context, R.string.Playback_Failed, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
