/*
 * Starts Qobuz playback in a background task and reports the outcome as intents. onPreExecute
 * announces loading and, when a current device is selected, opens a speaker session.
 * doInBackground connects that session, then plays either a single track by position or the
 * supplied list from the given position, with optional shuffle, on the current zone. onPostExecute
 * releases a session that could not be connected, sends a success or failure intent, and tells the
 * optional listener whether playback started.
 */
package com.solrovia.playfi.qobuz.nowplaying;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.common.SearchResultListener;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class PlayTrackTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {
    private final LocalBroadcastManager broadcaster;
    /**
     * Set only when a playback call throws; onPostExecute then puts this exception on the failure
     * intent instead of a mapped error code.
     */
    private QobuzException lastException;
    private final ApplicationSingleton appSettings = ApplicationSingleton.getInstance();
    private final QobuzSession qobuzSession = QobuzSession.getInstance();
    private final SearchResultListener listener;
    private final boolean shuffle;
    private final boolean singleTrack;
    /**
     * True only when onPreExecute found a current device; doInBackground must then connect
     * speakerSession before anything is played.
     */
    private boolean speakerRequired;
    private Zone speakerSession;
    private final List<Track> tracks;

    /**
     * tracks may be null or empty when singleTrack is true, since that path never reads it;
     * otherwise an empty or null list yields INVALID_METADATA. listener may be null.
     */
    public PlayTrackTask(List<Track> tracks, LocalBroadcastManager broadcaster, SearchResultListener listener, boolean shuffle, boolean singleTrack) {
        this.tracks = tracks;
        this.broadcaster = broadcaster;
        this.listener = listener;
        this.shuffle = shuffle;
        this.singleTrack = singleTrack;
    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qobuz.now_playing_loading_fragment");
        // Sent before any work starts, so the loading screen is requested even when playback later
        // fails.
        this.broadcaster.sendBroadcast(intent);
        PlayFiDevice2 currentDevice = QobuzFactory.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            this.speakerRequired = true;
            // createSession may give null; doInBackground treats a required but null session as
            // UNSUPPORTED.
            this.speakerSession = SpeakerSessions.createSession(currentDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... selectedTrackPosition) {
        // Proceeds when no speaker is needed, or when one is needed and a session was created.
        if (!this.speakerRequired || this.speakerSession != null) {
            if (this.speakerRequired) {
                QobuzFactory qobuzFactory = QobuzFactory.getInstance();
                PlayFiDevice2 currentDevice = qobuzFactory.getCurrentDevice();
                List<PlayFiDevice2> devices = qobuzFactory.getDevices();
                // The current device is read again here; a missing device or a failed connect both
                // give UNSUPPORTED, which makes onPostExecute release the session.
                if (currentDevice == null || !SpeakerSessions.connect(this.speakerSession, currentDevice, devices, this)) {
                    return PlayerError.UNSUPPORTED;
                }
                // Runs only after a successful connect, clearing the factory's device selection by
                // passing nulls.
                qobuzFactory.setCurrentDevices(null, null);
            }
            // Only the first argument is read, so execute must be given at least one position or
            // this throws.
            int trackPosition = selectedTrackPosition[0].intValue();
            try {
                if (this.singleTrack) {
                    // Single-track mode plays by position alone and never reads the tracks list.
                    return this.qobuzSession.playTrackAt(trackPosition, this.appSettings.getCurrentZone());
                }
                List<Track> list = this.tracks;
                if (list == null || list.size() <= 0) {
                    return PlayerError.INVALID_METADATA;
                }
                // The third argument is always true here; shuffle and the start position come from
                // the constructor and execute arguments.
                return this.qobuzSession.playTracks(this.tracks, trackPosition, true, this.shuffle, this.appSettings.getCurrentZone());
            } catch (QobuzException e) {
                e.printStackTrace();
                this.lastException = e;
                // Any QobuzException maps to ERROR_IN_CHECKTYPE, which is never NO_ERROR, so
                // onPostExecute takes its failure branch and attaches the exception.
                return PlayerError.ERROR_IN_CHECKTYPE;
            }
        } else {
            return PlayerError.UNSUPPORTED;
        }
    }

    @Override
    public boolean isTaskCancelled() {
        // Callback for the listener passed to SpeakerSessions.connect; it reports the task's own
        // cancelled flag.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError error) {
        Intent intent;
        super.onPostExecute(error);
        // The session is released only when speaker setup was required and the result is
        // UNSUPPORTED; other errors leave it as it is.
        if (this.speakerRequired && error == PlayerError.UNSUPPORTED && this.speakerSession != null) {
            SpeakerSessions.release(this.speakerSession);
        }
        if (error == PlayerError.NO_ERROR) {
            intent = new Intent();
            intent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
            intent.putExtra("com.solrovia.playfi.qobuz.extra.cancellable", true);
            this.broadcaster.sendBroadcast(intent);
        } else {
            intent = new Intent();
            intent.setAction("com.solrovia.playfi.qobuz.now_playing_failure");
            // A caught exception takes precedence; without one, the PlayerError is converted with
            // QobuzActivity.toErrorCode.
            QobuzException qobuzException = this.lastException;
            if (qobuzException != null) {
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzException);
            } else {
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", QobuzActivity.toErrorCode(error));
            }
            this.broadcaster.sendBroadcast(intent);
        }
        SearchResultListener searchResultListener = this.listener;
        if (searchResultListener != null) {
            // Called after the intent is sent, with true only for NO_ERROR.
            searchResultListener.onTaskCleared(error == PlayerError.NO_ERROR);
        }
    }
}
