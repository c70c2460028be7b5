package com.solrovia.playfi.amazon.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackLauncher;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * Executes a radio play request from PlayFi to Amazon.
 */
public class AmazonRadioPlayTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {
    /** AmazonSession object used to make player API calls to Amazon */
    private final AmazonSession amazonService;

    /** Single Playable object to be played. */
    private final Playable playable;

    /** Broadcaster object used to send Intents within the application. Allows for intra-application communication. */
    private final LocalBroadcastManager broadcaster;

    /** Callback to inform interested parties when the play request is executed. */
    private final PlaybackCallback callback;

    /** Options for playback. */
    private final ContainerInfo2 playbackOptions;

    /** {@code AmazonException} returned from the play request, if any. */
    private AmazonException playbackException;

    /** Global object that stores application variables. */
    private final ApplicationSingleton appState;

    /** {@code true} if a speaker has been selected to distribute music to. */
    private boolean speakerSelected;

    /** Zone object to keep track of a group of speakers. */
    private Zone speakerGroup;

    /**
     * Initializes this task with the specified parameters.
     *
     * @param playable Single Playable object to be played.
     * @param broadcaster Broadcaster object used to send Intents within the application. Allows for
     *                    intra-application communication.
     * @param callback Callback to inform interested parties when the play request is executed.
     * @param playbackOptions Options for playback.
     */
    public AmazonRadioPlayTask(Playable playable, LocalBroadcastManager broadcaster, PlaybackCallback callback,
                               ContainerInfo2 playbackOptions) {
        this.amazonService  =AmazonSession.getInstance();
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.playable = playable;
        this.playbackOptions = playbackOptions;
        this.appState = ApplicationSingleton.getInstance();
    }

    /**
     * Determines if a speaker has been selected and broadcasts an Intent indicating that a radio play request has started.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.amazon.now_playing_loading_fragment");
        // The loading broadcast goes out before any speaker check, so it is sent even if selection
        // later fails.
        broadcaster.sendBroadcast(i);

        // speakerSelected is set only here. A null zone for the target makes doInBackground return
        // UNSUPPORTED.
        PlayFiDevice2 targetDevice = AmazonPlaybackLauncher.getInstance().getTargetDevice();
        if (targetDevice != null) {
            speakerSelected = true;
            speakerGroup = SpeakerSessions.getSpeakerZone(targetDevice);
        }
    }

    /**
     * Handles the selection of a speaker group, if necessary, and uses the Amazon SDK to execute the radio play request.
     */
    @Override
    protected PlayerError doInBackground(Integer... position) {
        if (speakerSelected && speakerGroup == null) {
            return PlayerError.UNSUPPORTED;
        }

        if (speakerSelected) {
            AmazonPlaybackLauncher amazonPlaybackLauncher = AmazonPlaybackLauncher.getInstance();
            PlayFiDevice2 targetDevice = amazonPlaybackLauncher.getTargetDevice();
            List<PlayFiDevice2> targetDevices = amazonPlaybackLauncher.getTargetDevices();

            // The target is read again on the background thread. A cleared target or an
            // unavailable speaker gives UNSUPPORTED, which makes onPostExecute release the zone.
            if (targetDevice == null ||
                    !SpeakerSessions.isSpeakerAvailable(speakerGroup, targetDevice, targetDevices, this)) {
                return PlayerError.UNSUPPORTED;
            }

            // The target is cleared only after the speaker is confirmed, so an early return leaves
            // it set.
            amazonPlaybackLauncher.setTarget(null, null);
        }

        try {
            // The play status is returned as is. The position argument is not used.
            return amazonService.play(playable, appState.getCurrentZone(), playbackOptions);
        } catch (AmazonException e) {
            e.printStackTrace();
            playbackException = e;
        }

        // Reached only after an AmazonException, which onPostExecute broadcasts in place of this
        // code.
        return PlayerError.INVALID_URL;
    }

    /**
     * Checks if the task has been cancelled. Implemented as necessary from SpeakerSessionListener.
     */
    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    /**
     * Broadcasts an Intent indicating success or failure, depending on if <param>doInBackground</param> encountered any
     * errors. Also notifies the {@link PlaybackCallback} object, if it is non-null.
     *
     * @param status {@link PlayerError} values indicating an issue or success.
     */
    @Override
    protected void onPostExecute(PlayerError status) {
        super.onPostExecute(status);

        // We aren't able to select this speaker. Give up speaker group lock.
        if (speakerSelected && status == PlayerError.UNSUPPORTED && speakerGroup != null) {
            // Only UNSUPPORTED releases the zone. Other failures leave it held.
            SpeakerSessions.releaseSpeakerZone(speakerGroup);
        }

        if (status == PlayerError.NO_ERROR) {
            Intent i = new Intent();
            // Success uses the radio now-playing action, while failure shares the action used by
            // AmazonPlayTask.
            i.setAction("com.solrovia.playfi.amazon.radio_now_playing_fragment");
            broadcaster.sendBroadcast(i);
        } else {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.amazon.now_playing_failure");

            // The exception takes precedence. An ERROR_IN_CHECKTYPE failure is broadcast with no
            // error extra.
            if (playbackException != null) {
                i.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", playbackException);
            } else if (status != PlayerError.ERROR_IN_CHECKTYPE) {
                i.putExtra("com.solrovia.playfi.amazon.extra.error_code", AmazonActivity.getErrorCode(status));
            }

            broadcaster.sendBroadcast(i);
        }

        // Runs after the broadcast for every outcome, success or failure.
        if (callback != null) {
            callback.onPlaybackFinished();
        }
    }

    /**
     * Priority of this task.
     *
     * @return 5
     */
    @Override
    protected int getPriority() {
        return 5;
    }
}
