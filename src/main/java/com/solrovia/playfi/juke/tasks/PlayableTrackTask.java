/*
 * Plays a list of tracks, first claiming a speaker session when a current device is set, and
 * reports the result by broadcast and PlaybackCallback. onPreExecute broadcasts a loading action
 * and, if JukeSingleton has a current PlayFiDevice2, starts a session whose zone doInBackground
 * then acquires before clearing the singleton's playback queue. The background step calls
 * playTracks with the application's current zone from a start index, random when shuffling, in a
 * retry loop. onPostExecute releases the zone when the session path ended in UNSUPPORTED, then
 * broadcasts success or failure and tells the callback with PLAYABLE_TRACK.
 */
package com.solrovia.playfi.juke.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.common.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.Random;

/**
 * Handles the play request for the selected tracks.
 */
public class PlayableTrackTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private final List<Track> tracks;
    private final LocalBroadcastManager callback;
    private final PlaybackCallback playbackCallback;
    private JukeException jukeException;
    private final boolean shuffle;

    private boolean usingSpeaker;
    /**
     * Null after onPreExecute either because no current device existed or because startSession
     * returned null; usingSpeaker tells the two apart.
     */
    private Zone zone;

    public PlayableTrackTask(final List<Track> tracks, final LocalBroadcastManager callback, final PlaybackCallback playbackCallback, final boolean shuffle) {
        this.tracks = tracks;
        this.callback = callback;
        this.playbackCallback = playbackCallback;
        this.shuffle = shuffle;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        callback.sendBroadcast(intent);

        final PlayFiDevice2 currentTrack = JukeSingleton.getInstance().getCurrentTrack();
        if (currentTrack != null) {
            usingSpeaker = true;
            zone = SpeakerSessions.startSession(currentTrack);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... params) {
        // A session was wanted but could not be started, so playback is refused before any track
        // is tried.
        if (usingSpeaker && zone == null) {
            return PlayerError.UNSUPPORTED;
        }

        if (usingSpeaker) {
            final JukeSingleton jukeSingleton =  JukeSingleton.getInstance();
            final PlayFiDevice2 currentTrack = jukeSingleton.getCurrentTrack();
            final List<PlayFiDevice2> mediaDevices = jukeSingleton.getTrackList();
            // The current device is read again because it may have changed since onPreExecute;
            // acquire receives this task as listener, which can poll isTaskCancelled.
            if (currentTrack == null || !SpeakerSessions.acquire(zone, currentTrack, mediaDevices, this)) {
                return PlayerError.UNSUPPORTED;
            }
            jukeSingleton.setPlaybackQueue((PlayFiDevice2) null, (List<PlayFiDevice2>) null);
        }

        PlayerError errorCode = null;
        int failureCount = 0;
        int busyCount = 0;
        // params[0] must be supplied as the start index even when shuffle replaces it.
        int startIndex = params[0];
        if (shuffle) {
            Random random = new Random(System.nanoTime());
            // Picks 0 to size - 1; an empty track list makes nextInt throw.
            startIndex = random.nextInt(tracks.size());
        }
        // Retry while the player is busy; skip to the next track on other failures
        do {
            errorCode = JukeManager.getInstance().playTracks(tracks, startIndex, ApplicationSingleton.getInstance().getCurrentZone(),
                    shuffle);
            if (errorCode == PlayerError.NO_ERROR) {
                break;
            } else if (errorCode == PlayerError.PLAYER_IS_BUSY) {
                // Only the first 10 busy results sleep 1 s; busy results never raise failureCount,
                // so they do not move the loop toward its exit.
                if (busyCount < 10) {
                    busyCount++;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                failureCount++;
                // startIndex is not wrapped: starting at 3 of 5 tracks with every attempt failing
                // tries indexes 3 to 7 and stops after 5 failures.
                startIndex++;
            }
        } while (failureCount < 20 && failureCount < tracks.size());
        // The last playTracks result is returned, so a run ending on failures reports the final
        // attempt's code.
        return errorCode;
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError errorCode) {
        super.onPostExecute(errorCode);

        // The zone is released only on UNSUPPORTED; other failures leave the acquired session as
        // it is.
        if (usingSpeaker && errorCode == PlayerError.UNSUPPORTED && zone != null) {
            SpeakerSessions.release(zone);
        }

        if (errorCode == PlayerError.NO_ERROR) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
            intent.putExtra("com.solrovia.playfi.juke.extra.cancellable", true);
            callback.sendBroadcast(intent);
        } else {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_failure");
            if (jukeException != null) {
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", jukeException);
            } else {
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code", JukeActivity.getFileFormatErrorMessageRes(errorCode));
            }
            callback.sendBroadcast(intent);
        }
        if (playbackCallback != null) {
            playbackCallback.onPlaybackChanged(JukeConstants.PlayMode.PLAYABLE_TRACK, errorCode);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
