/*
 * Starts playback of one track from a track result set as a background task, optionally moving
 * playback to a selected speaker first. onPreExecute broadcasts a progress intent and opens a
 * speaker session when a device is selected. doInBackground transfers that session and then asks
 * the QQ Music manager to play the track at the index passed to execute. onPostExecute releases
 * the session when playback was unsupported, broadcasts a success or failure intent, and finally
 * reports the result to the optional callback. The usingSpeaker, speakerSession and lastException
 * fields carry state between these steps.
 */
package com.solrovia.playfi.qqmusic.playback;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.qqmusic.ui.QQMusicUiHelper;
import com.solrovia.playfi.qqmusic.ui.callback.PlaybackCallback;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Task that starts playback of a QQ Music track, moving the session to the selected speaker first if one is selected.
 */
public class PlayTrackTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private QQMusicManager playbackManager = QQMusicManager.getInstance();
    private AppSession appContext = AppSession.getInstance();

    /**
     * Set only when playTrack throws; onPostExecute then sends it in the failure intent in place
     * of an error code.
     */
    private QQMusicException lastException;
    /**
     * True once a device was selected in onPreExecute, even if starting the session failed and
     * speakerSession stayed null.
     */
    private boolean usingSpeaker;
    private Zone speakerSession;
    private TrackResultSet2 account;
    private PlaybackCallback callback;
    private LocalBroadcastManager broadcastManager;

    public PlayTrackTask(TrackResultSet2 account, PlaybackCallback callback, LocalBroadcastManager broadcastManager) {
        this.account = account;
        this.callback = callback;
        this.broadcastManager = broadcastManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qqmusic.nowplaying_progress_fragment");
        // The progress intent goes out before any work, so listeners learn of the attempt even
        // when it fails at once.
        broadcastManager.sendBroadcast(intent);

        // Initialize a speaker session if a device is selected.
        PlayFiDevice2 selectedDevice = QQMusicUiHelper.getInstance().getSelectedDevice();
        if (selectedDevice != null) {
            usingSpeaker = true;
            speakerSession = SpeakerSessions.startSession(selectedDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... args) {
        // A selected device whose session could not be started ends the task here without calling
        // playTrack.
        if (usingSpeaker && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        } else if (usingSpeaker) {
            // Hand the session over to the selected speaker; without a selected device playback is unsupported.
            QQMusicUiHelper helper = QQMusicUiHelper.getInstance();
            PlayFiDevice2 selectedDevice = helper.getSelectedDevice();
            List<PlayFiDevice2> availableDevices = helper.getAvailableDevices();
            boolean transferred = selectedDevice != null ? SpeakerSessions.transferSession(speakerSession, selectedDevice, availableDevices, this) : false;
            if (!transferred) {
                return PlayerError.UNSUPPORTED;
            }
            // Runs only after a successful transfer, so a failed attempt leaves the helper's
            // device selection in place.
            helper.setDevices(null, null);
        }

        // args[0] is the index into account.getTracks(); calling execute with no argument throws
        // here.
        int index = args[0];
        try {
            return playbackManager.playTrack(account.getTracks(), index, appContext.getCurrentZone());
        } catch (QQMusicException e) {
            e.printStackTrace();
            lastException = e;
        }
        // Reached only when playTrack threw; the catch above has already stored the exception.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError result) {
        super.onPostExecute(result);

        // Only the UNSUPPORTED outcome releases the session; any other error keeps it.
        if (usingSpeaker && result == PlayerError.UNSUPPORTED && speakerSession != null) {
            // Playback could not start on the speaker, so release its session.
            SpeakerSessions.releaseSession(speakerSession);
        }

        if (result == PlayerError.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.qqmusic.now_playing_fragment");
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.qqmusic.now_playing_failure");

            // A stored exception takes precedence; otherwise the result enum is mapped to a
            // message resource id.
            if (lastException != null) {
                intent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code_enum", lastException);
            } else {
                intent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", QQMusicActivity.getErrorMessageResId(result));
            }

            broadcastManager.sendBroadcast(intent);
        }

        // The callback runs after the broadcast and is skipped when none was given.
        if (callback != null) {
            callback.onPlayResult(result);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
