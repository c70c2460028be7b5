/*
 * Starts DLNA playback off the UI thread and reports how it went. onPreExecute signals the loading
 * state and, if DLNASingleton has a selected speaker, builds a target Zone for it. doInBackground
 * sets that zone up through SpeakerSessions and then plays on AppSession's current zone. It either
 * plays an existing queue position or plays the supplied item ids from a position. onPostExecute
 * releases the zone when setup failed, sends a now-playing or failure intent, and reports to the
 * listener. The first execute argument is the server position.
 */
package com.solrovia.playfi.queuetasks;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.dlna.ui.callbacks.PlaybackResultCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.AsyncTaskHandle;

import java.util.List;

public class PlayTracksTask extends AsyncTaskHandle<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private DlnaServerManager dlnaServerManager;
    private AppSession appSession;

    private ItemId[] itemIds;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager nowPlayingIntentSender;
    private PlaybackResultCallback listener;
    private boolean startPlayback;
    private final boolean clearQueueOnFailure;
    private Zone currentSpeaker;
    /**
     * Set in onPreExecute whenever a speaker was selected, and it stays true even if createZone
     * returned null. doInBackground treats that combination as UNSUPPORTED.
     */
    private boolean usingCurrentSpeaker;
    /**
     * Filled only when playItems throws. onPostExecute then puts this exception in the failure
     * intent instead of a numeric error code.
     */
    private DlnaException dlnaException;

    /**
     *
     * @param itemIds Songs to add to the queue.
     * @param nowPlayingIntentSender Receiver of the loading, now playing and failure {@link Intent}s.
     * @param listener {@link PlaybackResultCallback} to run the {@link PlaybackResultCallback#onPlaybackResult(PlayerError, String, String, String)} on
     *                 regardless of successes and failures.
     * @param startPlayback If true, will call {@link DlnaServerManager#playItemAt(int, Zone)}. Otherwise, will
     *                      call {@link DlnaServerManager#playItems(ItemId[], int, Zone)}.
     * @param clearQueueOnFailure Sent along with the failure {@link Intent}.
     */
    public PlayTracksTask(ItemId[] itemIds, androidx.localbroadcastmanager.content.LocalBroadcastManager nowPlayingIntentSender, PlaybackResultCallback listener, boolean startPlayback, boolean clearQueueOnFailure) {
        // Both singletons are captured once at construction and used for every later call of this
        // task.
        this.dlnaServerManager = DlnaServerManager.getInstance();
        this.appSession = AppSession.getInstance();

        this.itemIds = itemIds;
        this.nowPlayingIntentSender = nowPlayingIntentSender;
        this.listener = listener;
        this.startPlayback = startPlayback;
        this.clearQueueOnFailure = clearQueueOnFailure;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This intent is sent before the background work starts, so the receiver of
        // nowPlayingIntentSender can show the loading state while playback is being set up.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.now_playing_loading_fragment");
        nowPlayingIntentSender.sendBroadcast(intent);

        // Read on the UI thread before the job starts. A null here leaves usingCurrentSpeaker
        // false, so doInBackground skips the zone setup entirely.
        PlayFiDevice2 controlledDevice = DLNASingleton.getInstance().getSelectedSpeaker();
        if (controlledDevice != null) {
            usingCurrentSpeaker = true;
            currentSpeaker = SpeakerSessions.createZone(controlledDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... serverPositions) {

        // Default result. It is returned unchanged when playItems throws, so a DlnaException
        // always ends in the failure branch of onPostExecute.
        PlayerError playResponse = PlayerError.ERROR_IN_CHECKTYPE;

        // A speaker was selected but createZone produced no zone, so there is nothing to set up.
        if(usingCurrentSpeaker && currentSpeaker == null) {
            return PlayerError.UNSUPPORTED;
        }
        else if(usingCurrentSpeaker) {
            DLNASingleton dLNASingleton = DLNASingleton.getInstance();
            // This local currentSpeaker shadows the field. The local is the selected device read
            // again now, while this.currentSpeaker is the Zone built in onPreExecute.
            PlayFiDevice2 currentSpeaker = dLNASingleton.getSelectedSpeaker();
            List<PlayFiDevice2> knownZones = dLNASingleton.getSelectedSpeakers();

            // Returns UNSUPPORTED if the selection was cleared since onPreExecute or if setUpZone
            // returns false. This task itself is passed in as the SpeakerSessionListener.
            if (currentSpeaker == null
                    || !SpeakerSessions.setUpZone(this.currentSpeaker, currentSpeaker, knownZones, this)) {
                return PlayerError.UNSUPPORTED;
            }

            // Reached only after setUpZone succeeds; null is then passed for both selected-speaker
            // values.
            dLNASingleton.setSelectedSpeakers(null, null);
        }


        // Only the first execute argument is read. Calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here, and a null Integer throws on unboxing.
        int serverPosition = serverPositions[0];
        if(startPlayback) {
            // With startPlayback, itemIds is not passed on; only the position goes to playItemAt.
            playResponse = dlnaServerManager.playItemAt(serverPosition, appSession.getCurrentZone());
        } else {
            try {
                playResponse = dlnaServerManager.playItems(itemIds, serverPosition, appSession.getCurrentZone());
            } catch (DlnaException error) {
                // The exception is kept instead of rethrown, and playResponse keeps its default,
                // so onPostExecute takes the failure path and sends this exception.
                error.printStackTrace();
                this.dlnaException = error;
            }
        }

        return playResponse;
    }

    @Override
    protected int getPriority() {
        // A fixed priority of 4 is reported to AsyncTaskHandle for this task.
        return 4;
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        // The currentSpeaker != null check means only a zone that onPreExecute actually built is
        // released after an UNSUPPORTED result.
        if(usingCurrentSpeaker && playerError == PlayerError.UNSUPPORTED && currentSpeaker != null) {
            //Cannot play on the target speaker.
            //Do a final cleanup.
            SpeakerSessions.releaseZone(currentSpeaker);
        }

        if (playerError == PlayerError.NO_ERROR) {
            Intent intent = new Intent();
            // startPlayback chooses which of the two success actions is sent.
            if(startPlayback) {
                intent.setAction("com.solrovia.playfi.dlna.pop_now_playing_queue_transit_to_now_playing_fragment");
            } else {
                intent.setAction("com.solrovia.playfi.dlna.now_playing_fragment");
            }
            nowPlayingIntentSender.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.now_playing_failure");

            // Exactly one error extra is attached: the DlnaException when playItems threw,
            // otherwise the numeric code from DlnaMainActivity.toErrorCode. For example, a failed
            // zone setup sends the code for UNSUPPORTED.
            if (dlnaException != null) {
                intent.putExtra("com.solrovia.playfi.dlna.extras.error_code_enum", dlnaException);
            } else {
                intent.putExtra("com.solrovia.playfi.dlna.extras.error_code", DlnaMainActivity.toErrorCode(playerError));
            }

            // Every failure intent carries clearQueueOnFailure, whatever the error source.
            intent.putExtra("com.solrovia.playfi.dlna.extras.clear_queue_on_failure_boolean", clearQueueOnFailure);
            nowPlayingIntentSender.sendBroadcast(intent);
        }

        if(listener != null) {
            // Container name, path and art URL come from the first item only. A null or empty
            // array, or a null first entry, reports nulls instead. The listener is called on
            // success and failure alike.
            if(itemIds != null && itemIds.length > 0 && itemIds[0] != null) {
                ItemId itemId = itemIds[0];
                listener.onPlaybackResult(playerError, itemId.getContainerName(), itemId.getContainerPath(), itemId.getContainerArtUrl());
            } else {
                listener.onPlaybackResult(playerError, null, null, null);
            }
        }
    }
}
