package com.solrovia.playfi.siriusxm.playback;

import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.ErrorManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Utility {@link BackgroundTask2} subclass responsible for starting SiriusXM channel playback.
 */
public class LiveChannelPlaybackTask extends BackgroundTask2<Void, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    /**
     * The {@link SiriusXmManager} instance being used to start playback.
     */
    private final SiriusXmManager siriusXmManager;

    /**
     * The {@link PlaybackListener} callback to notify once the task has finished.
     */
    private final PlaybackListener listener;

    /**
     * Indicates whether live playback is started, or playback on the speaker session.
     */
    private final boolean playLive;

    /**
     * A reference {@link Zone} instance that contains the session to the speaker being used for playback.
     */
    private Zone speakerSession;

    /**
     * The {@link LocalBroadcastManager} instance being used to broadcast the result of the task.
     */
    private final LocalBroadcastManager broadcaster;

    /**
     * Indicates whether or not the speaker needs to be checked out before we begin. Is true while a PlayFi speaker is
     * selected, false otherwise.
     */
    private boolean speakerCheckNeeded;

    /**
     * Reference to the last SiriusXMException thrown, if any.
     */
    private SiriusXMException lastException;

    /**
     * Create a new {@link LiveChannelPlaybackTask}.
     *
     * @param broadcaster Instance used to broadcast the result of the task.
     * @param playLive    Flag indicating whether or not live playback is started.
     * @param listener    Listener to notify once the task has finished.
     */
    public LiveChannelPlaybackTask(LocalBroadcastManager broadcaster, boolean playLive, PlaybackListener listener) {
        this.listener = listener;
        siriusXmManager = SiriusXmManager.getInstance();
        this.playLive = playLive;
        this.broadcaster = broadcaster;
    }

    /**
     * Called before the request is started.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A session is opened only when a device is selected. With no device, speakerCheckNeeded
        // stays false, so checkout is skipped and playback starts with a null speakerSession.
        PlayFiDevice2 selectedPlayer = siriusXmManager.getCurrentItem();
        if(selectedPlayer != null) {
            speakerCheckNeeded = true;
            speakerSession = SpeakerSessions.openSession(selectedPlayer);
        }
    }

    /**
     * Checks out the selected speakers if needed and starts playback. This is the primary work executed on a
     * background thread.
     */
    @Override
    protected PlayerError doInBackground(Void... params) {
        // A selected device whose session could not be opened is reported as UNSUPPORTED.
        // onPostExecute then has no session to close.
        if (speakerCheckNeeded && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        }

        if (speakerCheckNeeded) {
            // The selected device is read again here and null-checked, not taken from the value
            // seen in onPreExecute.
            PlayFiDevice2 selectedSpeaker = siriusXmManager.getCurrentItem();
            List<PlayFiDevice2> speakersToJoin = siriusXmManager.getSavedItems();

            // Passing this as the listener lets a cancelled task end the checkout through
            // isTaskCancelled.
            if (selectedSpeaker == null || !SpeakerSessions.checkoutSpeakers(speakerSession, selectedSpeaker, speakersToJoin, this)) {
                return PlayerError.UNSUPPORTED;
            } else {
                // Pending devices are cleared only after a successful checkout. A failed checkout
                // leaves them set.
                siriusXmManager.setQueue(null, null);
            }
        }

        try {
            // Only startPlayback receives the session. playLive() runs without it.
            if(playLive) {
                return siriusXmManager.playLive();
            }
            else {
                return siriusXmManager.startPlayback(speakerSession);
            }
        } catch (SiriusXMException e) {
            // The exception is kept for onPostExecute. INVALID_METADATA here stands for any
            // SiriusXMException from either playback call.
            lastException = e;
            return PlayerError.INVALID_METADATA;
        }
    }

    // The speaker checkout stops waiting once this task has been cancelled.
    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    /**
     * Called once the playback request has finished.
     * <p>
     *
     * @param error The Player error returned when starting playback.
     */
    @Override
    protected void onPostExecute(PlayerError error) {
        // Only an UNSUPPORTED result closes the session. Success and INVALID_METADATA leave it
        // open.
        if (speakerCheckNeeded && error == PlayerError.UNSUPPORTED && speakerSession != null) {
            SpeakerSessions.closeSession(speakerSession);
        }

        // Once an exception was caught, no completion broadcast is sent. Only the listed
        // connection and session codes are reported, as a new exception that carries just the
        // code. Any other code produces neither a report nor a broadcast.
        if (lastException != null) {
            if (lastException.getErrorEnum() == SiriusXMErrorCode.CONNECTION_FAILED ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.CONNECTION_TIMEOUT ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.SOCKET_TIMEOUT ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.SSL_PEER_UNVERIFIED ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SSL_PEER_UNVERIFIED ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.SSL_PROTOCOL_EXCEPTOION ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.UNKNOWN_HOST ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.UNKNOWN_NETWORK_EXCEPTION ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.LOGGED_SOMEWHERE_ELSE ||
                    lastException.getErrorEnum() == SiriusXMErrorCode.INVALID_SESSION) {
                ErrorManager.getInstance().reportError(new SiriusXMException(lastException.getErrorEnum()), SiriusXmManager.getInstance().getController());
            }
        } else {
            // Only NO_ERROR counts as success. UNSUPPORTED and every other result are broadcast as
            // a failure.
            boolean isSuccess = error == PlayerError.NO_ERROR;

            Intent intent = new Intent();

            intent.setAction("com.solrovia.playfi.siriusxm.on_live_playback_task_completed");
            intent.putExtra("com.solrovia.playfi.siriusxm.is_playback_successful", isSuccess);

            broadcaster.sendBroadcast(intent);
        }

        // The listener is notified last, on every path.
        if (listener != null) {
            listener.onTaskFinished();
        }
    }

    /**
     * @return The request priority for the {@link LiveChannelPlaybackTask}.
     */
    @Override
    protected int getPriority() {
        return 5;
    }

}
