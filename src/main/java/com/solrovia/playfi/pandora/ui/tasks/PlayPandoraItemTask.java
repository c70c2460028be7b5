package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.listeners.StationActionListener;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Task to play the provided PandoraStation.
 * 
 */
public class PlayPandoraItemTask extends BackgroundTask2<PandoraStation, Void, PandoraResult> {
    /**
     * Broadcast manager used to send relevant broadcasts.
     */
    private final LocalBroadcastManager broadcaster;
    /**
     * StationActionListener that will be used for callbacks to the activity instantiating this task.
     */
    private final StationActionListener listener;
    /**
     * Player that results from the attempt to start playback of the provided PandoraStation.
     */
    private PlayerError player;
    /**
     * Reference to the context instantiating this task. Used for displaying any meaningful Toast messages.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Constructor for the PlayPandoraItemTask class.
     * 
     * @param context
     *            The context of the Activity instantiating this task.
     * @param broadcastManager
     *            The broadcast manager used to send relevant broadcasts.
     * @param listener
     *            The StationActionListener that will be used for callbacks to the activity instantiating this task.
     */
    public PlayPandoraItemTask(Context context, LocalBroadcastManager broadcastManager, StationActionListener listener) {
        super();
        this.broadcaster = broadcastManager;
        this.listener = listener;
        // Held weakly so the task does not keep the Activity from being garbage collected during
        // playback start.
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Show the now playing loading screen while playback is being started
        Intent loadingIntent = new Intent();
        loadingIntent.setAction("com.solrovia.playfi.pandora.now_playing_loading_fragment");
        broadcaster.sendBroadcast(loadingIntent);
    }

    @Override
    protected PandoraResult doInBackground(PandoraStation... params) {
        try {
            // Attempts to start playback of the provided PandoraStation
            player = UserSettings.getInstance().playItem(params[0], ApplicationSingleton.getInstance().getActiveZone());
        } catch (PandoraException e) {
            e.printStackTrace();
            // On this path player is never assigned and stays null. The listener still receives it
            // in onPostExecute.
            return e.getResult();
        }

        return PandoraResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(PandoraResult result) {
        super.onPostExecute(result);
        if (result != PandoraResult.SUCCESS) {
            // MAINTENANCE_MODE is not in this list, so here it takes the toast path.
            if (result == PandoraResult.CONNECTION_TIMEOUT || result == PandoraResult.LICENSING_RESTRICTIONS || result == PandoraResult.USER_NOT_ACTIVE || result == PandoraResult.ERROR_DEVICE_DISABLED) {
                // This branch leaves the loading fragment on screen. Only the toast branch
                // broadcasts the pop below.
                ErrorNotifier.getInstance().handleError(result, UserSettings.getInstance().getCurrentUser());
            } else {
                Context context = contextRef.get();
                if (context != null) {

                    // Show a toast with the result of attempting to start playback for the PandoraStation
                    Toast.makeText(context, PandoraErrorMessages.MESSAGES.get(result.getCode()), Toast.LENGTH_SHORT).show();
                }

                // Clear the LoadingFragment from the UI, if necessary
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.pop_now_playing_loading_fragment");
                // Sent even when the context is gone, so the loading screen is cleared whether or
                // not the toast showed.
                broadcaster.sendBroadcast(intent);
            }
        }
        // Pass the playback result on to the listener
        if (listener != null) {
            // Called for success and failure alike. player is null whenever playItem threw.
            listener.onPlayItemFinished(player);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
