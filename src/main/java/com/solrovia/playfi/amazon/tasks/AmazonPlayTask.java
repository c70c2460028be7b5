package com.solrovia.playfi.amazon.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackLauncher;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.PlaybackCommand;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes a play request from PlayFi to Amazon.
 */
public class AmazonPlayTask extends BackgroundTask2<Void, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {
    /** AmazonSession object used to make player API calls to Amazon */
    private final AmazonSession amazonService;

    /** Broadcaster object used to send Intents within the application. Allows for intra-application communication. */
    private final LocalBroadcastManager broadcaster;

    /** Callback to inform interested parties when the play request is executed. */
    private final PlaybackCallback callback;

    /** Single Playable object to be played. */
    private final Playable playable;

    /** List of Playable objects to be played. */
    private final ArrayList<Playable> playables;

    /** Global object that stores application variables. */
    private final ApplicationSingleton appState;

    /** {@code true} if we want to perform an auto-advance. */
    private final boolean autoAdvance;

    /** {@code true} if a speaker has been selected to distribute music to. */
    private boolean speakerSelected;

    /** Options for playback. */
    private final ContainerInfo2 playbackOptions;

    /** Determines the type of play request.*/
    private final PlaybackCommand.PlaybackType playMode;

    /** {@code AmazonException} returned from the play request, if any. */
    private AmazonException playbackException;

    /** Zone object to keep track of a group of speakers. */
    private Zone speakerGroup;

    /**
     * Initializes this task with the specified parameters.
     *
     * @param playable Single Playable object to be played.
     * @param playables List of Playable objects to be played.
     * @param playMode Determines the type of play request.
     * @param broadcaster Broadcaster object used to send Intents within the application. Allows for
     *                    intra-application communication.
     * @param callback Callback to inform interested parties when the play request is executed.
     * @param autoAdvance {@code true} if we want to perform an auto-advance.
     * @param playbackOptions Options for playback.
     */
    public AmazonPlayTask(Playable playable, ArrayList<Playable> playables, PlaybackCommand.PlaybackType playMode, LocalBroadcastManager broadcaster,
                          PlaybackCallback callback, boolean autoAdvance, ContainerInfo2 playbackOptions) {
        this.amazonService = AmazonSession.getInstance();
        this.appState = ApplicationSingleton.getInstance();
        this.playable = playable;
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.autoAdvance = autoAdvance;
        this.playables = playables;
        this.playMode = playMode;
        this.playbackOptions = playbackOptions;
    }

    /**
     * Determines if a speaker has been selected and broadcasts an Intent indicating that a play request has started.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.amazon.now_playing_loading_fragment");
        // The loading broadcast goes out before any speaker check, so the UI shows loading even if
        // selection later fails.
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
     * Handles the selection of a speaker group, if necessary, and uses the Amazon SDK to execute the play request.
     * Retries up to 10 times while the player is busy and tries up to 20 tracks that fail to play.
     */
    @Override
    protected PlayerError doInBackground(Void... voids) {
        // This is returned when the request throws or the play mode matches neither case. For
        // PLAYALL it is replaced by the last status seen.
        PlayerError playerStatus = PlayerError.INVALID_URL;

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
            switch (playMode) {
                case PLAYABLE:
                    playerStatus = amazonService.play(playable, appState.getCurrentZone(), autoAdvance, playbackOptions); // Result status of the playback request.
                    break;

                // play all
                case PLAYALL:
                    int numFullPasses = 0;
                    int numBusyRetries = 0;
                    int i = 0;

                    // Try the tracks in turn until one plays; the same track is retried while the player is busy.
                    do {
                        // i advances only after a non-busy failure, and the loop ends when
                        // numFullPasses reaches the smaller of 20 and the list size. With 3 tracks
                        // that all fail, indices 0, 1 and 2 are tried and the last failure is
                        // returned. With 25 tracks, at most the first 20 are tried.
                        playerStatus = amazonService.play(playables.get(i), appState.getCurrentZone(), autoAdvance, playbackOptions); // Result status of the playback request.

                        if (playerStatus == PlayerError.NO_ERROR) {
                            break;
                        } else if (playerStatus == PlayerError.PLAYER_IS_BUSY) {
                            // A busy result leaves i unchanged, so the same track is tried again
                            // after a 1000 ms pause.
                            if (numBusyRetries < 10) {
                                numBusyRetries++;
                                try {
                                    // Try to add again in another 1000 ms.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt is only logged; the retry still goes ahead.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            numFullPasses++;
                            i++;
                        }
                    } while (numFullPasses < 20 && numFullPasses < playables.size());
                    break;
            }
        } catch (AmazonException e) {
            e.printStackTrace();
            // Kept so onPostExecute sends the exception instead of a mapped error code.
            // playerStatus keeps its last value.
            playbackException = e;
        }

        return playerStatus;
    }

    /**
     * Checks if the task has been cancelled. Implemented as necessary from SpeakerSessionListener.
     */
    @Override
    public boolean isTaskCancelled() {
        // SpeakerSessions receives this task as its listener in isSpeakerAvailable.
        return isCancelled();
    }

    /**
     * Broadcasts an Intent indicating success or failure, depending on if {@code AmazonPlayTask#doInBackground}
     * encountered any errors. Also notifies the {@link PlaybackCallback} object, if it is non-null.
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
            i.setAction("com.solrovia.playfi.amazon.now_playing_fragment");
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
